/*
 * Adds a SoundDTO to the fields of ReferNodeDTO, and names its subtype in DTO_SUBTYPE.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class SoundReferNodeDTO extends ReferNodeDTO implements Serializable {

	protected static final String DTO_SUBTYPE = "SoundReferNodeDTO";
	private SoundDTO soundDTO;

	public SoundDTO getSoundDTO() {
		return soundDTO;
	}

	public void setSoundDTO(SoundDTO soundDTO) {
		this.soundDTO = soundDTO;
	}

}
