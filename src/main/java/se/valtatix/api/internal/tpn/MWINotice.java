/*
 * Message-waiting payload holding an unread message count, a last caller id, and a voice message's
 * unique id and received time. Both constructors fill the same four final fields, and getData
 * writes all four. MWISharedNotice builds on this by adding a voicemail key to the same JSON
 * object.
 */
package se.valtatix.api.internal.tpn;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;

public class MWINotice extends AbstractPushNotice {

	private static final String UNREAD_MESSAGE_COUNT = "unreadMessageCount";
	private static final String LAST_CALLER_ID = "lastCallerId";
	private static final String VOICE_MESSAGE_UNIQUE_ID = "uniqueId";
	private static final String VOICE_MESSAGE_RECEIVED_TIME = "receivedDate";

	private final int mUnreadMessageCount;
	private final String mLastCallerId;
	private final String mUniqueId;
	private final Long mReceivedDate;

	/**
	 * The count and the last caller id are required: getInt and getString throw JSONException if
	 * either is missing.
	 */
	MWINotice(JSONObject data) throws JSONException {
		super();
		mUnreadMessageCount = data.getInt(UNREAD_MESSAGE_COUNT);
		mLastCallerId = data.getString(LAST_CALLER_ID);
		// The unique id may be absent and stays null. A missing received time becomes 0 rather
		// than null, so on this path 0 means no time was sent.
		mUniqueId = data.optString(VOICE_MESSAGE_UNIQUE_ID, null);
		mReceivedDate = data.optLong(VOICE_MESSAGE_RECEIVED_TIME, 0L);
	}
	
	public MWINotice(int unreadMessageCount, String lastCallerId, String uniqueId, Long receivedDate) {
		super();
		mUnreadMessageCount = unreadMessageCount;
		mLastCallerId = lastCallerId;
		mUniqueId = uniqueId;
		mReceivedDate = receivedDate;
		// Only this constructor marks the notice non-silent. One built from JSON keeps the base
		// class default.
		setSilent(false);
	}
	
	@Override
	public JSONObject getData(ClientDTO.ClientType clientType) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(UNREAD_MESSAGE_COUNT, mUnreadMessageCount);
		json.put(LAST_CALLER_ID, mLastCallerId);
		json.put(VOICE_MESSAGE_UNIQUE_ID, mUniqueId);
		json.put(VOICE_MESSAGE_RECEIVED_TIME, mReceivedDate);
		return json;
	}

	@Override
	protected AbstractPushNotice internalClone() {
		return new MWINotice(getUnreadMessageCount(), getLastCallerId(), getUniqueId(), getReceivedDate());
	}

	public int getUnreadMessageCount() {
		return mUnreadMessageCount;
	}
	
	public String getLastCallerId() {
		return mLastCallerId;
	}
	
	public String getUniqueId() {
		return mUniqueId;
	}
	
	public Long getReceivedDate() {
		return mReceivedDate;
	}
}
