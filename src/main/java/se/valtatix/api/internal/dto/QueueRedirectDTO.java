/*
 * Extends ReferNodeDTO with the key of a target queue, stored and returned as is.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.QueueEntityKey;

public class QueueRedirectDTO extends ReferNodeDTO implements Serializable {

	private QueueEntityKey queueEntityKey;

	public QueueEntityKey getQueueEntityKey() {
		return queueEntityKey;
	}

	public void setQueueEntityKey(QueueEntityKey queueEntityKey) {
		this.queueEntityKey = queueEntityKey;
	}
}
