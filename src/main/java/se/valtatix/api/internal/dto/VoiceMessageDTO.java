package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Date;

import se.valtatix.api.internal.annotation.PersonalData;

public class VoiceMessageDTO implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;

	/** the unique id of voice message **/
	private String uniqueId;

	/** the date when the voice message was received */
	private Date receivedDate;

	/** the duration of the recording */
	private Integer durationInSeconds;

	/** The state of the voicemessage **/
	private VoiceMessageState voiceMessageState;

	/** The phone number of the caller */
	private NumberDTO phoneNumber;

	/** Deprecated **/
	@Deprecated
	@PersonalData
	private String number;

	/** The contact behind the phone number (if known) */
	private ContactDTO contact;

	/** The voicemail as text */
	@PersonalData
	private String transcript;

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public Date getReceivedDate() {
		return receivedDate;
	}

	public void setReceivedDate(Date receivedDate) {
		this.receivedDate = receivedDate;
	}

	public Integer getDurationInSeconds() {
		return durationInSeconds;
	}

	/**
	 * Takes a primitive int, so a value set here is never null. The field is null only until set.
	 */
	public void setDurationInSeconds(int durationInSeconds) {
		this.durationInSeconds = durationInSeconds;
	}

	public VoiceMessageState getVoiceMessageState() {
		return voiceMessageState;
	}

	public void setVoiceMessageState(VoiceMessageState voiceMessageState) {
		this.voiceMessageState = voiceMessageState;
	}

	@Deprecated
	public void setNumber(String number) {
		this.number = number;
	}
	@Deprecated
	public String getNumber() {
		return number;
	}

	public ContactDTO getContact() {
		return contact;
	}

	public void setContact(ContactDTO contact) {
		this.contact = contact;
	}

	public NumberDTO getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(NumberDTO phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/** This is the voicemail in text format!!! Not the sound file! */
	public String getTranscript() {
		return transcript;
	}
	/** This is the voicemail in text format!!! Not the sound file! */
	public void setTranscript(String transcript) {
		this.transcript = transcript;
	}

	/** Voice message states */
	public enum VoiceMessageState {

		/**
		 * The constants are lower-case because fromString uses valueOf, which matches constant
		 * names. Renaming them changes the JSON values that are accepted.
		 */
		read ("read"),
		unread("unread"),
		unknown("unknown");

		private final String str;

		VoiceMessageState(final String str) {
			this.str = str;
		}

		@JsonValue
		@Override
		public String toString() {
			return str;
		}

		/**
		 * @param name
		 * @return VoiceMessageState value associated with name, or unknown
		 */
		@JsonCreator
		public static VoiceMessageState fromString(String name) {
			try {
				// Case-sensitive, so "READ" gives unknown. A null name throws NullPointerException
				// from valueOf instead of returning unknown.
				return valueOf(name);
			} catch (IllegalArgumentException e) {
				return unknown;
			}
		}
	}

}
