/*
 * Maps each kind of push notice to its wire text and its implementing class, so either can be
 * looked up from the other. fromText resolves an incoming type string, and fromClass finds the
 * type of a notice object. Both return UNKNOWN when nothing matches, and UNKNOWN's class is null,
 * so callers must check before using getNoticeClass.
 */
package se.valtatix.api.internal.tpn;

public enum PushNoticeType {
	
	CHAT_NEW_MESSAGE("chat_newmessage", ChatNewMessageNotice.class),
	CHAT_NEW_COMMENT("chat_newcomment", ChatNewCommentNotice.class),
	CHAT_MESSAGE_READ("chat_messageread", ChatMessageReadNotice.class),
	CHAT_UPDATED_NAME("chat_updatename", ChatUpdateNameNotice.class),
	CHAT_ADD_USER("chat_adduser", ChatAddUserNotice.class),
	CHAT_REM_USER("chat_remuser", ChatRemoveUserNotice.class),
	CONTACT("contact_updated", ContactUpdatedNotice.class),
	VOICEMAIL("voicemail", MWINotice.class),
	VOICEMAIL_SHARED("voicemail_shared", MWISharedNotice.class),
	MISSED_CALL("call_missed", CallNotice.class),
	CALL_CONTACT("contact", CallContactNotice.class),
	REACHABLE("reachable", ReachableNotice.class),
	LAST_QUEUE_MEMBER("last_queue_member", LastQueueMemberNotice.class),
	DEBUG_MODE("debug", DebugNotice.class),
	PROFILE("profile", ProfileChangeNotice.class),
	
	INCOMING_QUEUE_CALL("incoming_queue_call", IncomingQueueCallNotice.class),
	DTO("dto", DTOPushNotice.class),
	
	AGENT_NEW_MESSAGE("agent_new_message", AgentPushNotice.class),

	UNKNOWN("unknown", null);
	
	private final String mText;
	private final Class<? extends AbstractPushNotice> mClass;
	
	public static PushNoticeType fromText(String text) {
		for(PushNoticeType type : values()) {
			if (type.mText.equals(text)) return type;
		}
		return UNKNOWN;
	}
	
	/**
	 * Compares exact class identity, so a subclass without its own entry maps to UNKNOWN rather
	 * than to its parent's type. MWISharedNotice resolves correctly only because it has its own
	 * VOICEMAIL_SHARED entry.
	 */
	public static PushNoticeType fromClass(Class<?> clazz) {
		for(PushNoticeType type : values()) {
			if (type.mClass == clazz) return type;
		}
		return UNKNOWN;
	}
	
	private PushNoticeType(String text, Class<? extends AbstractPushNotice> clazz) {
		mText = text;
		mClass = clazz;
	}
	
	public String getText() {
		return mText;
	}
	
	public Class<? extends AbstractPushNotice> getNoticeClass() {
		return mClass;
	}
}
