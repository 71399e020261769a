/*
 * Serializable tally of a customer's PBX items: queues, voicemail, refers and faxes, each held as
 * a separate Integer count.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class CustomerPbxCountDTO implements Serializable {
	/**
	 * Boxed Integers, so a count can be null as well as zero; the setters accept any value,
	 * negatives included.
	 */
	private Integer nbrOfQueues;
	private Integer nbrOfVoicemail;
	private Integer nbrOfRefers;
	private Integer nbrOfFaxes;

	public Integer getNbrOfQueues() {
		return nbrOfQueues;
	}

	public void setNbrOfQueues( Integer nbrOfQueues ) {
		this.nbrOfQueues = nbrOfQueues;
	}

	public Integer getNbrOfRefers() {
		return nbrOfRefers;
	}

	public void setNbrOfRefers( Integer nbrOfRefers ) {
		this.nbrOfRefers = nbrOfRefers;
	}

	public Integer getNbrOfVoicemail() {
		return nbrOfVoicemail;
	}

	public void setNbrOfVoicemail( Integer nbrOfVoicemail ) {
		this.nbrOfVoicemail = nbrOfVoicemail;
	}

	public Integer getNbrOfFaxes() {
		return nbrOfFaxes;
	}

	public void setNbrOfFaxes( Integer nbrOfFaxes ) {
		this.nbrOfFaxes = nbrOfFaxes;
	}
}
