package se.valtatix.api.internal.tpn;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;

/**
 * Notice regarding that someone has added a user to a chat.
 */
public class ChatAddUserNotice extends AbstractChatNotice
{
    private static final String CHATUSER_KEY = "chatuserKey";
    
    /**
     * @deprecated Use CHATUSER_KEY instead
     */
    @Deprecated
    private static final String EXTENSION_KEY = "extensionKey";
    /**
     * @deprecated Use CHATUSER_KEY instead
     */
    @Deprecated
    private static final String NUMBER = "number";
    

    /**
     * @deprecated Use CHATUSER_KEY instead
     */
    @Deprecated
    private final String mExtensionKey;
    /**
     * @deprecated Use CHATUSER_KEY instead
     */
    @Deprecated
    private final String mNumber;
    private final String mChatuserKey;

    /**
     * On parse the deprecated fields become empty strings when absent, so the constructor's null
     * check does not run here.
     */
    ChatAddUserNotice(final JSONObject obj) throws JSONException
    {
	super(obj);

	mExtensionKey = obj.optString(EXTENSION_KEY);
	mNumber = obj.optString(NUMBER);
	// chatuserKey is the only required field in the JSON form.
	mChatuserKey = obj.getString(CHATUSER_KEY);
    }

    /**
     * Creates the ChatAddUserNotice.
     * 
     * @param sessionKey sessionKey of chat in question.
     * @param extensionKey extensionKey of added user, may be null.
     * @param chatuserKey chatuserKey of added user, must not be null.
     * @param number number of added user, not null if extensionKey is null.
     */
    public ChatAddUserNotice(
	    final String sessionKey,
	    final String extensionKey,
	    final String chatuserKey,
	    final String number)
    {
	super(sessionKey);
	
	// Validate that at least one is set:
	if (extensionKey == null && number == null)
	{
	    throw new IllegalArgumentException("ExtensionKey and Number cannot both be null");
	}
	
	mExtensionKey = extensionKey;
	mNumber = number;
	mChatuserKey = chatuserKey;
    }
    
    @Override
    public JSONObject getData(final ClientDTO.ClientType destinationType)
            throws JSONException
    {
	final JSONObject obj = super.getData(destinationType);
	
	// The deprecated keys are still sent so older clients can read them.
	obj.put(EXTENSION_KEY, mExtensionKey);
	obj.put(NUMBER, mNumber);
	obj.put(CHATUSER_KEY, mChatuserKey);
	
        return obj;
    }
    
    @Override
    protected AbstractPushNotice internalClone()
    {
	// Argument order differs from the field order: sessionKey, extensionKey, chatuserKey, number.
	return new ChatAddUserNotice(getSessionKey(), getExtensionKey(), getChatuserKey(), getNumber());
    }
    
    /**
     *
     * @deprecated Use getChatuserKey() instead
     * @return may be null, check getNumber() if so!
     */
    @Deprecated
    public String getExtensionKey()
    {
	return mExtensionKey;
    }
    
    /**
     * @deprecated Use getChatuserKey() instead
     * @return Phone number, should be check if getExtensionKey() is null
     */
    @Deprecated
    public String getNumber()
    {
	return mNumber;
    }

    /**
     * @return Chatuser's key, will be set for all cases.
     */
    public String getChatuserKey()
    {
	return mChatuserKey;
    }
}
