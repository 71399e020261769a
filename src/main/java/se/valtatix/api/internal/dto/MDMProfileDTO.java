/*
 * Holds one device-management profile keyed by an MDMProfileEntityKey. It carries a description, a
 * last-changed time, removal, PIN and app-install flags, a mail type with an Exchange server
 * string, and a list of Wi-Fi entries. All fields are nullable and set independently, and the
 * nested MailType enum handles its JSON string form.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.MDMProfileEntityKey;

public class MDMProfileDTO extends IdentifiableEntity<MDMProfileEntityKey> implements Serializable {

	private String description;
	private Date lastChanged;
	private Boolean allowRemoval;
	private Boolean requirePin;
	private Boolean installValtatixApp;
	private MailType mailType;
	/**
	 * Kept apart from mailType: nothing here clears or requires it when the mail type changes.
	 */
	private String exchangeServer;
	/**
	 * Starts null, unlike the lists in MDMActionDTO, so callers check it before iterating.
	 */
	private List<MDMProfileWifiDTO> wifis;

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public Date getLastChanged() {
		return this.lastChanged;
	}

	public void setLastChanged(final Date lastChanged) {
		this.lastChanged = lastChanged;
	}

	public Boolean getAllowRemoval() {
		return this.allowRemoval;
	}

	public void setAllowRemoval(final Boolean allowRemoval) {
		this.allowRemoval = allowRemoval;
	}

	public Boolean getRequirePin() {
		return this.requirePin;
	}

	public void setRequirePin(final Boolean requirePin) {
		this.requirePin = requirePin;
	}

	public Boolean getInstallValtatixApp() {
		return this.installValtatixApp;
	}

	public void setInstallValtatixApp(final Boolean installValtatixApp) {
		this.installValtatixApp = installValtatixApp;
	}

	public MailType getMailType() {
		return this.mailType;
	}

	public void setMailType(final MailType mailType) {
		this.mailType = mailType;
	}

	public String getExchangeServer() {
		return this.exchangeServer;
	}

	public void setExchangeServer(final String exchangeServer) {
		this.exchangeServer = exchangeServer;
	}

	public List<MDMProfileWifiDTO> getWifis() {
		return this.wifis;
	}

	public void setWifis(final List<MDMProfileWifiDTO> wifis) {
		this.wifis = wifis;
	}

	public enum MailType {
		NONE,
		GMAIL,
		EXCHANGE,
		UNKNOWN;

		/**
		 * Written lowercase, so GMAIL serialises as "gmail", which fromString maps back.
		 */
		@Override
		@JsonValue
		public String toString() {
			return this.name().toLowerCase();
		}

		/**
		 * Uppercases the input and resolves it by name, so "Exchange" gives EXCHANGE and "imap"
		 * falls back to UNKNOWN. A null input throws NullPointerException at toUpperCase before
		 * the catch applies.
		 */
		@JsonCreator
		public static MailType fromString(final String found) {
			try {
				return MailType.valueOf(found.toUpperCase());
			} catch (final IllegalArgumentException e) {
				return UNKNOWN;
			}
		}
	}
}
