/*
 * Describes one managed device keyed by an ExtensionEntityKey. It holds active, enrolled and
 * temporary flags, last-seen, connected and created times, model and version strings, and a device
 * action. Fields are nullable wrappers read and written through plain accessors. The nested enum
 * converts actions to and from lowercase JSON strings.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Date;

import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class MDMDeviceDTO extends IdentifiableEntity<ExtensionEntityKey> implements Serializable {

	/**
	 * Boolean wrappers keep a third, null state, and unboxing one that was never set throws
	 * NullPointerException.
	 */
	private Boolean active;
	private Boolean enrolled;
	private Boolean temporary;
	private Date lastSeen;
	private Date connected;
	private Date created;
	private String deviceModel;
	private String deviceVersion;
	private MDMDeviceAction deviceAction;

	public Boolean getActive() {
		return this.active;
	}

	public void setActive(final Boolean active) {
		this.active = active;
	}

	public Date getLastSeen() {
		return this.lastSeen;
	}

	public void setLastSeen(final Date lastSeen) {
		this.lastSeen = lastSeen;
	}

	public Date getConnected() {
		return this.connected;
	}

	public void setConnected(final Date connected) {
		this.connected = connected;
	}

	public String getDeviceModel() {
		return this.deviceModel;
	}

	public void setDeviceModel(final String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceVersion() {
		return this.deviceVersion;
	}

	public void setDeviceVersion(final String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public Date getCreated() {
		return this.created;
	}

	public void setCreated(final Date created) {
		this.created = created;
	}

	public MDMDeviceAction getDeviceAction() {
		return this.deviceAction;
	}

	public void setDeviceAction(final MDMDeviceAction deviceAction) {
		this.deviceAction = deviceAction;
	}

	public Boolean getEnrolled() {
		return this.enrolled;
	}

	public void setEnrolled(final Boolean enrolled) {
		this.enrolled = enrolled;
	}

	public Boolean getTemporary() {
		return this.temporary;
	}

	public void setTemporary(final Boolean temporary) {
		this.temporary = temporary;
	}

	public enum MDMDeviceAction {
		SEND_PROFILE,
		LOCK,
		UNLOCK,
		WIPE,
		UNENROLL,
		INVITE,
		INVITE_WITH_SETTINGS,
		INVITE_AGAIN,
		INVITE_AGAIN_WITH_SETTINGS,
		NONE,
		UNKNOWN;

		/**
		 * Writes the constant name lowercased, so INVITE_AGAIN_WITH_SETTINGS becomes
		 * "invite_again_with_settings", which fromString maps back to the same constant.
		 */
		@Override
		@JsonValue
		public String toString() {
			return this.name().toLowerCase();
		}

		/**
		 * Scans every constant and compares names ignoring case, so "Wipe" and "WIPE" both give
		 * WIPE, while "send-profile" matches nothing and yields UNKNOWN. Unlike the valueOf-based
		 * lookups beside it, a null input also ends at UNKNOWN, because equalsIgnoreCase(null)
		 * returns false.
		 */
		@JsonCreator
		public static MDMDeviceAction fromString(final String found) {
			for (final MDMDeviceAction action : MDMDeviceAction.values()) {
				if (action.name().equalsIgnoreCase(found)) {
					return action;
				}
			}
			return UNKNOWN;
		}
	}

}
