/*
 * Tells a queue member that a call from a given number is waiting in a queue. The JSON constructor
 * reads the three keys and hands them to the public constructor, so both paths end in the same
 * assignments and in setSilent(false). getData writes the keys back using each entity key's
 * toString.
 */
package se.valtatix.api.internal.tpn;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;
import se.valtatix.api.internal.entity.QueueEntityKey;
import se.valtatix.api.internal.entity.QueueMemberEntityKey;

public class IncomingQueueCallNotice extends AbstractPushNotice {

	private static final String QUEUE_ENTITY_KEY = "queueEntityKey";
	private static final String QUEUE_MEMBER_ENTITY_KEY = "queueMemberEntityKey";
	private static final String INCOMING_CALL_NUMBER = "incomingCallNumber";

	private QueueEntityKey queueEntityKey;
	private QueueMemberEntityKey queueMemberEntityKey;
	private String incomingCallNumber;

	/**
	 * getString throws JSONException if any of the three keys is absent, so a partial payload
	 * produces no notice.
	 */
	IncomingQueueCallNotice(JSONObject data) throws JSONException {
		this(
				QueueEntityKey.fromString(data.getString(QUEUE_ENTITY_KEY)),
				QueueMemberEntityKey.fromString(data.getString(QUEUE_MEMBER_ENTITY_KEY)),
				data.getString(INCOMING_CALL_NUMBER));
	}

	public IncomingQueueCallNotice(QueueEntityKey entityKey, QueueMemberEntityKey queueMemberEntityKey, String incomingCallNumber) {
		this.queueEntityKey = entityKey;
		this.queueMemberEntityKey = queueMemberEntityKey;
		this.incomingCallNumber = incomingCallNumber;
		// Marks the notice as non-silent through a flag held by the base class. internalClone goes
		// through this constructor, so a copy gets the flag too.
		setSilent(false);
	}

	@Override
	public JSONObject getData(ClientDTO.ClientType clientType) throws JSONException {

		final JSONObject json = new JSONObject();
		json.put(QUEUE_ENTITY_KEY, queueEntityKey.toString());
		json.put(QUEUE_MEMBER_ENTITY_KEY, queueMemberEntityKey.toString());
		json.put(INCOMING_CALL_NUMBER, incomingCallNumber);

		return json;
	}

	@Override
	protected AbstractPushNotice internalClone() {
		return new IncomingQueueCallNotice(getQueueEntityKey(), getQueueMemberEntityKey(), getIncomingCallNumber());
	}
	
	public QueueEntityKey getQueueEntityKey() {
		return queueEntityKey;
	}
	
	public QueueMemberEntityKey getQueueMemberEntityKey() {
		return queueMemberEntityKey;
	}
	
	public String getIncomingCallNumber() {
		return incomingCallNumber;
	}
}
