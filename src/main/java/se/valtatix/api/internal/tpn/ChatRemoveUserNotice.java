package se.valtatix.api.internal.tpn;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;

/**
 * Notice regarding that someone has removed a user from a chat.
 */
public class ChatRemoveUserNotice extends AbstractChatNotice
{
    private static final String CHATUSER_KEY = "chatuserKey";
    
    private final String mChatuserKey;

    /**
     * chatuserKey is required; a missing key throws JSONException.
     */
    ChatRemoveUserNotice(final JSONObject obj) throws JSONException
    {
	super(obj);

	mChatuserKey = obj.getString(CHATUSER_KEY);
    }

    /**
     * Creates the ChatRemoveUserNotice.
     * 
     * @param sessionKey sessionKey of chat in question.
     * @param chatuserKey chatuserKey of user that was removed.
     */
    public ChatRemoveUserNotice(final String sessionKey, final String chatuserKey)
    {
	super(sessionKey);
	
	mChatuserKey = chatuserKey;
    }
    
    @Override
    public JSONObject getData(final ClientDTO.ClientType destinationType)
            throws JSONException
    {
	// Adds the removed user's key to the session key set by the parent class.
	final JSONObject obj = super.getData(destinationType);

	obj.put(CHATUSER_KEY, mChatuserKey);
	
        return obj;
    }
    
    @Override
    protected AbstractPushNotice internalClone()
    {
	return new ChatRemoveUserNotice(getSessionKey(), getChatuserKey());
    }
    
    /**
     * Gets the chat user key.
     * 
     * @return chatuserKey of user who was removed.
     */
    public String getChatuserKey()
    {
	return mChatuserKey;
    }
}
