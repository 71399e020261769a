/*
 * Adds a voicemail entity key to the message-waiting notice, stored as "voicemailEntityKey" next
 * to the parent's fields. getData starts from the parent's JSON and adds the key. The clone passes
 * all five values back through the public constructor, which also sets the non-silent flag through
 * super.
 */
package se.valtatix.api.internal.tpn;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;

public class MWISharedNotice extends MWINotice {

	private static final String VM_KEY_JSON_PROP = "voicemailEntityKey";

	private String mVoicemailEntityKey;

	MWISharedNotice(JSONObject data) throws JSONException {
		super(data);
		// Optional: a missing key leaves the field null instead of throwing.
		mVoicemailEntityKey = data.optString(VM_KEY_JSON_PROP, null);
	}
	
	public MWISharedNotice(int unreadMessageCount, String lastCallerId, String uniqueId, Long receivedDate, String voicemailEntityKey) {
		super(unreadMessageCount, lastCallerId, uniqueId, receivedDate);
		mVoicemailEntityKey = voicemailEntityKey;
	}
	
	@Override
	public JSONObject getData(ClientDTO.ClientType clientType) throws JSONException {
		JSONObject json = super.getData(clientType);
		json.put(VM_KEY_JSON_PROP, mVoicemailEntityKey);
		return json;
	}

	@Override
	protected AbstractPushNotice internalClone() {
		return new MWISharedNotice(getUnreadMessageCount(), getLastCallerId(), getUniqueId(), getReceivedDate(), getVoicemailEntityKey());
	}

	public String getVoicemailEntityKey() {
		return mVoicemailEntityKey;
	}

}
