/*
 * Describes one queue login, keyed by QueueLoginEntityKey, together with the key, description and
 * number of the queue it belongs to, plus a nullable logged-in flag.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.QueueEntityKey;
import se.valtatix.api.internal.entity.QueueLoginEntityKey;

public class QueueLoginDTO extends IdentifiableEntity<QueueLoginEntityKey> implements Serializable {

	/**
	 * This is the key of the related queue, not this record's own key, which comes from
	 * IdentifiableEntity.
	 */
	private QueueEntityKey queueEntityKey;
	private String queueDescription;
	private NumberDTO queueNumber;
	private Boolean loggedIn;

	public QueueEntityKey getQueueEntityKey() {
		return queueEntityKey;
	}
	public void setQueueEntityKey(QueueEntityKey queueEntityKey) {
		this.queueEntityKey = queueEntityKey;
	}
	public String getQueueDescription() {
		return queueDescription;
	}
	public void setQueueDescription(String queueDescription) {
		this.queueDescription = queueDescription;
	}
	public NumberDTO getQueueNumber() {
		return queueNumber;
	}
	public void setQueueNumber(NumberDTO queueNumber) {
		this.queueNumber = queueNumber;
	}
	public Boolean getLoggedIn() {
		return loggedIn;
	}
	public void setLoggedIn(Boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
}
