package se.valtatix.api.internal.tpn;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;

/**
 * Notice regarding that someone has sent a new chat message to the authorized user's chat.
 */
public class ChatNewMessageNotice extends AbstractChatNotice
{
    private static final String SENDER_KEY = "senderKey";
    
    private final String mSenderKey;
    private final String messageKey;
    private final String message;
    private final String title;
    /**
     * Not serialized and not copied by the clone or copy constructors.
     */
    private boolean attachment = false;

    /**
     * Only senderKey is required; silent is set by parse afterwards.
     */
    ChatNewMessageNotice(final JSONObject obj) throws JSONException
    {
	super(obj);

	mSenderKey = obj.getString(SENDER_KEY);
	this.messageKey = obj.optString(MESSAGE_KEY);
	this.message = obj.optString(MESSAGE);
	this.title = obj.optString(TITLE);
    }

    /**
     * Creates the ChatNewMessageNotice.
     * 
     * @param sessionKey sessionKey of chat in question.
     * @param senderKey exentionKey of user who sent message.
     * @param messageKey messageKey of the new message.
     */
    @Deprecated
    public ChatNewMessageNotice(final String sessionKey, final String senderKey, final String messageKey)
    {
	super(sessionKey);
	
	mSenderKey = senderKey;
	this.messageKey = messageKey;
	// This legacy form has empty text and title and keeps the default silent flag.
	this.message = "";
	this.title = "";
    }
    
   /**
     * Creates the ChatNewMessageNotice.
     * 
     * @param sessionKey sessionKey of chat in question.
     * @param senderKey exentionKey of user who sent message.
     * @param messageKey messageKey of the new message.
     * @param message message in the chat.
     * @param title - The title of the chat.
     */
    public ChatNewMessageNotice(final String sessionKey, final String senderKey, final String messageKey, final String message, final String title)
    {
	super(sessionKey);

	// Force this notice to be 'not-silent'
	setSilent(false);

	mSenderKey = senderKey;
	this.messageKey = messageKey;
	this.message = message;
	this.title = title;
    }
    
   /**
     * Creates the ChatNewMessageNotice.
     * 
     * @param notice original notice.
     * @param message separated message from the message in the original notice.
     */
    public ChatNewMessageNotice(final ChatNewMessageNotice notice, final String message){
	super(notice.getSessionKey());
	// A null message keeps the original text; the base flags are copied explicitly because this
	// path does not go through clone.
	this.message = message == null ? notice.getMessage() : message;
	this.mSenderKey = notice.mSenderKey;
	this.messageKey = notice.messageKey;
	this.title = notice.getTitle();
	setSilent(notice.isSilent());
	setAlertMessage(notice.getAlertMessage());
	setPrefixAlertMessage(notice.getPrefixAlertMessage());
    }
    
    @Override
    public JSONObject getData(final ClientDTO.ClientType destinationType)
            throws JSONException
    {
	final JSONObject obj = super.getData(destinationType);

	obj.put(SENDER_KEY, mSenderKey);
	obj.put(MESSAGE_KEY, messageKey);
	// Text and title go only to DESKTOP and OPERATOR clients, a different set from
	// ChatNewCommentNotice.
	if (destinationType == ClientDTO.ClientType.DESKTOP || destinationType == ClientDTO.ClientType.OPERATOR) {
	  obj.put(MESSAGE, message);
	  obj.put(TITLE, title);
	}

        return obj;
    }
    
    @Override
    protected AbstractPushNotice internalClone()
    {
	// This constructor forces silent to false, but clone then restores the source's flag.
	return new ChatNewMessageNotice(getSessionKey(), getSenderKey(), getMessageKey(), getMessage(), getTitle());
    }
    
    /**
     * Get the message sender's extensionKey.
     * 
     * @return extensionKey of sender.
     */
    public String getSenderKey()
    {
	return mSenderKey;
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
     * Get the message.
     * 
     * @return The message.
     */
    public String getMessage()
    {
      return message;
    }

    /**
     * Get the message title.
     * 
     * @return The message title.
     */
    public String getTitle()
    {
      return title;
    }

    public void setAttachment(final boolean isAttatchment) {
	attachment = isAttatchment;
    }
    
    public boolean getAttachment() {
	return attachment;
    }
}
