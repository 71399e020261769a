package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

/**
 * This DTO contains information about an initiated video session.
 * The message type tells the current state of the ongoing video call.
 */
public class VideoSessionDTO implements Serializable{

	/**
	 * The fields carry an m prefix but the accessors drop it, so the bean property names are
	 * messageType, data and sessionId.
	 */
	private MessageType mMessageType;
	private String mData;
	private String mSessionId;


	public void setMessageType(MessageType messageType) {
		this.mMessageType = messageType;
	}

	public MessageType getMessageType() {
		return mMessageType;
	}

	public void setData(final String data) {
		this.mData = data;
	}

	public String getData() {
		return mData;
	}

	public void setSessionId(final String sessionId) {
		this.mSessionId = sessionId;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public enum MessageType {
		INVITE,
		ACCEPT,
		DECLINE,
		HANGUP,
		ESTABLISHED,
		DATA,
		UNKNOWN;



		@JsonValue
		@Override
		public String toString() {
			return name().toLowerCase();
		}

		/**
		 * @param name
		 * @return MessageType value associated with name, or UNKNOWN
		 */
		@JsonCreator
		public static MessageType fromString(String name) {
			// The wire form is the lower-cased constant name, and only lower-case input matches.
			// So "invite" gives INVITE, while "INVITE" or null gives UNKNOWN.
			for (MessageType messageType : MessageType.values()) {
				if (messageType.toString().equals(name)) {
					return messageType;
				}
			}
			return UNKNOWN;
		}
	}


}
