/*
 * Serializable conference record keyed by ConferenceEntityKey, holding its name, dial-in number,
 * pin, state and lists of profiles and members. The nested ConferenceState enum converts to and
 * from JSON text through Jackson and maps unrecognised text to unknown.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.List;

import se.valtatix.api.internal.entity.ConferenceEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ConferenceDTO extends IdentifiableEntity<ConferenceEntityKey> implements Serializable{
	private static final long serialVersionUID = 1L;

	public enum ConferenceState {
		/**
		 * Constant names are lower case and equal to their text, so toString output feeds straight
		 * back into valueOf.
		 */
		open("open"), closed("closed"), unknown("unknown");

		private final String str;

		private ConferenceState( String str ) {
			this.str = str;
		}

		@JsonValue
		@Override
		public String toString() {
			return str;
		}

		@JsonCreator
		public static ConferenceState fromString( String string ) {
			try {
				// Matches exact case, so "OPEN" yields unknown. A null string makes valueOf throw
				// NullPointerException, which this catch does not handle.
				return ConferenceState.valueOf( string );
			} catch( IllegalArgumentException ex ) {
				return ConferenceState.unknown;
			}
		}
	}

	private String name;
	private PhoneNumberDTO number;
	private String pin;
	private ConferenceState state;
	/**
	 * Lists are stored as passed, so callers share them with this object.
	 */
	private List<ProfileDTO> profiles;
	private List<ConferenceMemberDTO> conferenceMembers;

	public List<ProfileDTO> getProfiles() {
		return profiles;
	}

	public void setProfiles( List<ProfileDTO> profiles ) {
		this.profiles = profiles;
	}

	public List<ConferenceMemberDTO> getConferenceMembers() {
		return conferenceMembers;
	}

	public void setConferenceMembers( List<ConferenceMemberDTO> conferenceMembers ) {
		this.conferenceMembers = conferenceMembers;
	}

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String getPin() {
		return pin;
	}

	public void setPin( String pin ) {
		this.pin = pin;
	}

	public ConferenceState getState() {
		return state;
	}

	public void setState( ConferenceState state ) {
		this.state = state;
	}

	public PhoneNumberDTO getNumber() {
		return number;
	}

	public void setNumber( PhoneNumberDTO number ) {
		this.number = number;
	}
}
