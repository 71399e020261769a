/*
 * Extends ReferNodeDTO with the key of the voicemail to redirect to.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.VoicemailEntityKey;

public class VoicemailRedirectDTO extends ReferNodeDTO implements Serializable{

	/**
	 * Holds only the key, not the voicemail itself, and may be null.
	 */
	private VoicemailEntityKey voicemailEntityKey;

	public VoicemailRedirectDTO() {}

	public VoicemailEntityKey getVoicemailEntityKey() {
		return voicemailEntityKey;
	}

	public void setVoicemailEntityKey(VoicemailEntityKey voicemailEntityKey) {
		this.voicemailEntityKey = voicemailEntityKey;
	}

}
