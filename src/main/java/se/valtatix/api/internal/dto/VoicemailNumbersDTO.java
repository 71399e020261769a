/*
 * Pairs the voicemail number with its speed-dial number, both as NumberDTO.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class VoicemailNumbersDTO implements Serializable {

	/**
	 * Each number is stored by reference and may be null.
	 */
	private NumberDTO number;

	private NumberDTO speedDialNumber;

	public NumberDTO getSpeedDialNumber() {
		return speedDialNumber;
	}

	public void setSpeedDialNumber(NumberDTO speedDialNumber) {
		this.speedDialNumber = speedDialNumber;
	}

	public NumberDTO getNumber() {
		return number;
	}

	public void setNumber(NumberDTO number) {
		this.number = number;
	}

}
