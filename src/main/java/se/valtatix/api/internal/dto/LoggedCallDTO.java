/*
 * Serializable record of one logged call: its type, start time, duration, contact, number DTO and
 * a sound DTO, plus a deprecated plain-string number. The nested enum maps call types to and from
 * lower-case JSON text, and every other accessor stores or returns values without checks.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Date;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.LoggedCallEntityKey;

public class LoggedCallDTO extends IdentifiableEntity<LoggedCallEntityKey> implements Serializable {

	public static enum LoggedCallType {
		incoming("incoming"),
		outgoing("outgoing"),
		missed("missed"),
		unknown("unknown");

		private final String str;

		private LoggedCallType(final String str) {
			this.str = str;
		}

		@JsonValue
		public String toString() {
			return str;
		}

		/**
		 * Looks up by constant name via valueOf, not by str; that works because each name equals
		 * its text, e.g. "missed" gives missed and "MISSED" gives unknown. A null type is not
		 * caught, since valueOf throws NullPointerException for it.
		 */
		@JsonCreator
		public static LoggedCallType fromString(final String type) {
			try {
				return valueOf(type);
			} catch (final IllegalArgumentException e) {
				return unknown;
			}
		}
	}

	private static final long serialVersionUID = 3l;

	private LoggedCallType loggedCallType;
	@Deprecated
	private String number;
	private Date startTime;
	private Integer durationInSeconds;
	private ContactDTO contact;
	private NumberDTO telephoneNumber;
	private SoundDTO record;

	public LoggedCallType getLoggedCallType() {
		return loggedCallType;
	}

	public void setLoggedCallType(final LoggedCallType loggedCallType) {
		this.loggedCallType = loggedCallType;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(final Date startTime) {
		this.startTime = startTime;
	}

	public Integer getDurationInSeconds() {
		return durationInSeconds;
	}

	/**
	 * Takes a primitive int, so this setter can never clear the field; getDurationInSeconds
	 * returns null only if this was never called.
	 */
	public void setDurationInSeconds(final int durationInSeconds) {
		this.durationInSeconds = durationInSeconds;
	}

	public ContactDTO getContact() {
		return contact;
	}

	public void setContact(final ContactDTO contact) {
		this.contact = contact;
	}

	@Deprecated
	public void setNumber(final String number) {
		this.number = number;
	}

	@Deprecated
	public String getNumber() {
		return number;
	}

	public NumberDTO getTelephoneNumber() {
		return telephoneNumber;
	}

	public void setTelephoneNumber(final NumberDTO telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	public SoundDTO getRecord() {
		return record;
	}

	public void setRecord(final SoundDTO record) {
		this.record = record;
	}
}
