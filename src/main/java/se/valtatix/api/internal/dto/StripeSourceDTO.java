/*
 * Holds two identifiers, a card source id and a 3-D source id, both marked @PersonalData.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.annotation.PersonalData;

public class StripeSourceDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	@PersonalData
	private String cardSourceId;

	@PersonalData
	private String threeDSourceId;

	public String getCardSourceId() {
		return cardSourceId;
	}
	public void setCardSourceId(String cardSourceId) {
		this.cardSourceId = cardSourceId;
	}
	public String getThreeDSourceId() {
		return threeDSourceId;
	}
	public void setThreeDSourceId(String threeDSourceId) {
		this.threeDSourceId = threeDSourceId;
	}

}
