/*
 * Extends QueueDTO with two nullable strings, an answer message and a customer description, set
 * and read through plain accessors.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class MultitenantQueueDTO extends QueueDTO implements Serializable {

	/**
	 * Being static, it hides rather than overrides any same-named field in a superclass.
	 */
	protected static final String DTO_SUBTYPE = "MultitenantQueueDTO";

	private String answerMessage;
	private String customerDescription;

	public MultitenantQueueDTO() {

	}

	public void setAnswerMessage(String answerMessage) {
		this.answerMessage = answerMessage;
	}

	public String getAnswerMessage() {
		return answerMessage;
	}

	public void setCustomerDescription(String customerDescription) {
		this.customerDescription = customerDescription;
	}

	public String getCustomerDescription() {
		return customerDescription;
	}
}
