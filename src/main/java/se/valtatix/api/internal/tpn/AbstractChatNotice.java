package se.valtatix.api.internal.tpn;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;

/**
 * Abstract class for all TPN's related to Chat.
 */
public abstract class AbstractChatNotice extends AbstractPushNotice
{
    /**
     * Package-private so chat subclasses share the same JSON key names.
     */
    static final String MESSAGE = "message";
    
    static final String MESSAGE_KEY = "messageKey";
    private static final String SESSION_KEY = "sessionKey";
    
    static final String TITLE = "title";
    
    private final String mSessionKey;
    
    /**
     * Used by reflective parsing; a missing session key throws JSONException.
     */
    AbstractChatNotice(final JSONObject obj) throws JSONException
    {
	mSessionKey = obj.getString(SESSION_KEY);
    }

    /**
     * Creates the AbstractChatNotice.
     * 
     * @param sessionKey The session key.
     */
    public AbstractChatNotice(final String sessionKey)
    {
	mSessionKey = sessionKey;
    }

    /**
     * Subclasses start from this object and add their own keys, so the session key is always
     * present.
     */
    @Override
    public JSONObject getData(final ClientDTO.ClientType destinationType) throws JSONException
    {
	final JSONObject obj = new JSONObject();
	obj.put(SESSION_KEY, mSessionKey);
	return obj;
    }
    
    /**
     * Gets the session key.
     * 
     * @return The session key.
     */
    public String getSessionKey()
    {
	return mSessionKey;
    }
}
