package se.valtatix.api.internal.tpn;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;

/**
 * Notice regarding that a chat message has been read by the receiver.
 */
public class ChatMessageReadNotice extends AbstractChatNotice
{
    private static final String DATE = "date";
    
    private static final String EXECUTOR_KEY = "executorKey";
    
    private final Date mReadDate;
    private final String mMessageKey;
    private final String mExecutorKey;

    /**
     * The date, messageKey and executorKey are all required to parse; only a badly formatted date
     * is tolerated, becoming null.
     */
    ChatMessageReadNotice(final JSONObject obj) throws JSONException
    {
	super(obj);
	
	final DateFormat dateFormat = new SimpleDateFormat(ISO8601FORMAT);
	
	Date parsed;
	try
	{
	    parsed = dateFormat.parse(obj.getString(DATE));
	}
	catch (final ParseException pe) { parsed = null; }
	
	mReadDate = parsed;
	mMessageKey = obj.getString(MESSAGE_KEY);
	mExecutorKey = obj.getString(EXECUTOR_KEY);
    }

    /**
     * Creates the ChatMessageReadNotice.
     * 
     * @param sessionKey sessionKey of chat that the message is in.
     * @param readDate date of when the message was read.
     * @param messageKey messageKey of the read message.
     * @param executorKey userKey of the user who read the message.
     */
    public ChatMessageReadNotice(final String sessionKey, final Date readDate, final String messageKey, final String executorKey)
    {
	super(sessionKey);
	
	mReadDate = readDate;
	mMessageKey = messageKey;
	mExecutorKey = executorKey;
    }
    
    @Override
    public JSONObject getData(final ClientDTO.ClientType destinationType)
            throws JSONException
    {
	// A new formatter is made per call because SimpleDateFormat is not thread-safe.
	final DateFormat dateFormat = new SimpleDateFormat(ISO8601FORMAT);
	
	final JSONObject obj = super.getData(destinationType);
	
	// Throws if mReadDate is null.
	obj.put(DATE, dateFormat.format(mReadDate));
	obj.put(MESSAGE_KEY, mMessageKey);
	obj.put(EXECUTOR_KEY, mExecutorKey);
	
        return obj;
    }
    
    @Override
    protected AbstractPushNotice internalClone()
    {
	// Passes a cloned date, so the new notice shares no mutable state.
	return new ChatMessageReadNotice(getSessionKey(), getReadDate(), getMessageKey(), getExecutorKey());
    }
    
    /**
     * Gets the date that the message was read.
     * 
     * @return date of when message was read.
     */
    public Date getReadDate()
    {
	// Defensive copy; it fails when the parsed date was null.
	return (Date)mReadDate.clone();
    }
    
    /**
     * Gets the message key.
     * 
     * @return message key.
     */
    public String getMessageKey()
    {
	return mMessageKey;
    }
    
    /**
     * Gets the executor key.
     * 
     * @return executor key. 
     */
    public String getExecutorKey()
    {
	return mExecutorKey;
    }
}
