/*
 * Describes contact and calendar sync for one account: the provider, the chosen sync types, a
 * per-type status and item counts.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class SocialIntegrationSettingsDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private SyncSource syncSource;
	/**
	 * As a Set, syncTypes holds each SyncType at most once.
	 */
	private Set<SyncType> syncTypes;
	/**
	 * Keyed by SyncType, so each type has at most one status; types that have no entry have no
	 * recorded status.
	 */
	private Map<SyncType,SyncStatus> syncStatus;
	/**
	 * The last sync time is stored as a string, not a Date, so it is passed on without any parsing
	 * here.
	 */
	private String lastSyncString;
	/**
	 * Integer wrappers, so either count can be null when it is not known.
	 */
	private Integer contactCount;
	private Integer calendarEventCount;

	public SocialIntegrationSettingsDTO() {
	}

	public SyncSource getSyncSource() {
		return syncSource;
	}

	public void setSyncSource(SyncSource syncSource) {
		this.syncSource = syncSource;
	}

	public Set<SyncType> getSyncTypes() {
		return syncTypes;
	}

	public void setSyncTypes(Set<SyncType> syncTypes) {
		this.syncTypes = syncTypes;
	}

	public Map<SyncType, SyncStatus> getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(Map<SyncType, SyncStatus> syncStatus) {
		this.syncStatus = syncStatus;
	}

	public String getLastSyncString() {
		return lastSyncString;
	}

	public void setLastSyncString(String lastSyncString) {
		this.lastSyncString = lastSyncString;
	}

	public Integer getContactCount() {
		return contactCount;
	}

	public void setContactCount(Integer contactCount) {
		this.contactCount = contactCount;
	}

	public Integer getCalendarEventCount() {
		return calendarEventCount;
	}

	public void setCalendarEventCount(Integer calendarEventCount) {
		this.calendarEventCount = calendarEventCount;
	}
}
