/*
 * Carries a chat's new name as a push notice. The name is read from and written to the "name" key,
 * alongside whatever fields the chat notice base class handles through super.
 */
package se.valtatix.api.internal.tpn;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;

public class ChatUpdateNameNotice extends AbstractChatNotice {

	private static final String NAME = "name";
	private final String mName;
	
	ChatUpdateNameNotice(JSONObject json) throws JSONException {
		super(json);
		mName = json.getString(NAME);
	}
	
	public ChatUpdateNameNotice(String sessionKey, String newName) {
		super(sessionKey);
		mName = newName;
	}

	@Override
	public JSONObject getData(ClientDTO.ClientType clientType) throws JSONException {
		JSONObject superData = super.getData(clientType);
		superData.put(NAME, mName);
		return superData; 			
	}

	@Override
	protected AbstractPushNotice internalClone() {
		// Builds a fresh notice from only the session key and the name.
		return new ChatUpdateNameNotice(getSessionKey(), getName());
	}
	
	public String getName() {
		return mName;
	}
}
