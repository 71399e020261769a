/*
 * Pairs a NumberDTO with its NumberStatusType.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class NumberStatusDTO implements Serializable {

	private NumberDTO number;
	private NumberStatusType numberStatus;

	/**
	 * The accessors are named mobileNumberState, not numberStatus, so bean-based mapping exposes
	 * the status under that name.
	 */
	public NumberStatusType getMobileNumberState() {
		return numberStatus;
	}

	public void setMobileNumberState(NumberStatusType numberStatus) {
		this.numberStatus = numberStatus;
	}

	public NumberDTO getNumber() {
		return number;
	}

	public void setNumber(NumberDTO number) {
		this.number = number;
	}
}
