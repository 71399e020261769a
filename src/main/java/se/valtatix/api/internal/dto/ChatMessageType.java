/*
 * Lists the kinds of chat message and writes each as its lowercase text. fromString matches
 * case-sensitively: "post" gives POST, while "Post", null or an unknown value gives UNKNOWN.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ChatMessageType {

	MESSAGE("message"),
	POST("post"),
	UNKNOWN("unknown");

	private final String str;

	private ChatMessageType(String str) {
		this.str = str;
	}

	@Override
	@JsonValue
	public String toString() {
		return str;
	}
	@JsonCreator
	public static ChatMessageType fromString(String s) {
		for(ChatMessageType cmt: ChatMessageType.values())
			if(cmt.str.equals(s))
				return cmt;
		return ChatMessageType.UNKNOWN;
	}
}
