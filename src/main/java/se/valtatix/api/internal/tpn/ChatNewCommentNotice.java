package se.valtatix.api.internal.tpn;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;

/**
 * Notice regarding that someone has sent a new comment to the authorized user's chat.
 */
public class ChatNewCommentNotice extends AbstractChatNotice
{
    private static final String COMMENT_KEY = "commentKey";
    
    private static final String SENDER_KEY = "senderKey";
    
    private final String senderKey;
    private final String messageKey;
    private final String commentKey;
    private final String message;
    /**
     * Not serialized and not copied by internalClone.
     */
    private boolean attachment = false;

    /**
     * Creates the ChatNewCommentNotice.
     * 
     * @param sessionKey sessionKey of chat in question.
     * @param senderKey exentionKey of user who sent message.
     * @param messageKey messageKey of the commented message.
     * @param commentKey commentKey of the new comment.
     * @param message - The message comment.
     */
    public ChatNewCommentNotice(final String sessionKey, final String senderKey, final String messageKey, final String commentKey, final String message)
    {
	super(sessionKey);

	this.senderKey = senderKey;
	this.messageKey = messageKey;
	this.commentKey = commentKey;
	this.message = message;
    }
    /**
     * Only senderKey is required; the others default to empty strings.
     */
    ChatNewCommentNotice(final JSONObject obj) throws JSONException
    {
	super(obj);
	this.senderKey = obj.getString(SENDER_KEY);
	this.messageKey = obj.optString(MESSAGE_KEY);
	this.commentKey = obj.optString(COMMENT_KEY);
	this.message = obj.optString(MESSAGE);
    }
    @Override
    public JSONObject getData(final ClientDTO.ClientType destinationType)
            throws JSONException
    {
	final JSONObject obj = super.getData(destinationType);

	obj.put(SENDER_KEY, senderKey);
	obj.put(MESSAGE_KEY, messageKey);
	obj.put(COMMENT_KEY, commentKey);
	// The comment text goes only to FLOWAPP and DESKTOP clients; other clients get just the keys.
	if (destinationType == ClientDTO.ClientType.FLOWAPP ||
	    destinationType ==  ClientDTO.ClientType.DESKTOP) 
	{
	    obj.put(MESSAGE, message);
	}

        return obj;
    }
    @Override
    protected AbstractPushNotice internalClone()
    {
	// The attachment flag is not carried over to the copy.
	return new ChatNewCommentNotice(getSessionKey(), getSenderKey(), getMessageKey(), getCommentKey(), getMessage());
    }
    
    /**
     * Get the message's sender extensionKey.
     * 
     * @return extensionKey of sender.
     */
    public String getSenderKey()
    {
	return senderKey;
    }

    /**
     * Gets the message's messageKey.
     *
     * @return messageKey of message.
     */
    public String getMessageKey()
    {
      return messageKey;
    }

    /**
     * Gets the message's commentKey.
     * @return commentKey of message.
     */
    public String getCommentKey()
    {
	return commentKey;
    }

    /**
     * Get the comment.
     *
     * @return The comment.
     */
    public String getMessage()
    {
	return message;
    }

    public void setAttachment(final boolean isAttatchment) {
	attachment = isAttatchment;
    }
    
    public boolean getAttachment() {
	return attachment;
    }
}
