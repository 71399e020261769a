/*
 * Links a PowerBIRecipientDTO with a PBISubscriptionType and the Date of the last data point sent.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Date;

public class PowerBIRecipientSubscriptionDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * A mutable Date held by reference; the getter hands out the same instance, so a caller that
	 * changes it changes this object.
	 */
	private Date lastSentDataPoint;
	private PBISubscriptionType type;
	private PowerBIRecipientDTO recipient;
	
	public Date getLastSentDataPoint() {
		return lastSentDataPoint;
	}
	public void setLastSentDataPoint(Date lastSentDataPoint) {
		this.lastSentDataPoint = lastSentDataPoint;
	}
	public PBISubscriptionType getType() {
		return type;
	}
	public void setType(PBISubscriptionType type) {
		this.type = type;
	}
	public PowerBIRecipientDTO getRecipient() {
		return recipient;
	}
	public void setRecipient(PowerBIRecipientDTO recipient) {
		this.recipient = recipient;
	}
}
