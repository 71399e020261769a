/*
 * Serializable record of one conference member, keyed by ConferenceMemberEntityKey, with caller
 * identity, linked contact and the time the member joined.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Date;

import se.valtatix.api.internal.entity.ConferenceMemberEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ConferenceMemberDTO extends IdentifiableEntity<ConferenceMemberEntityKey> implements Serializable{
	private static final long serialVersionUID = 1L;

	@Deprecated
	private String number;
	private PhoneNumberDTO callerId;
	private ContactDTO contact;
	private Date joinTime;

	public ContactDTO getContact() {
		return contact;
	}

	public void setContact( ContactDTO contact ) {
		this.contact = contact;
	}

	public Date getJoinTime() {
		return joinTime;
	}

	public void setJoinTime( Date joinTime ) {
		// The Date is stored by reference, so later changes to the caller's Date show through
		// here.
		this.joinTime = joinTime;
	}

	@Deprecated
	public String getNumber() {
		return number;
	}

	@Deprecated
	public void setNumber( String number ) {
		this.number = number;
	}

	public PhoneNumberDTO getCallerId() {
		return callerId;
	}

	public void setCallerId( PhoneNumberDTO callerId ) {
		this.callerId = callerId;
	}
}
