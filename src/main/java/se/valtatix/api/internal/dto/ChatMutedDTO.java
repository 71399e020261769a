/*
 * Serializable holder for the time until which a chat is muted; a null date means the value is not
 * set.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Date;

public class ChatMutedDTO implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Date mutedUntil;

	public Date getMutedUntil() {
		return mutedUntil;
	}

	public void setMutedUntil(Date mutedUntil) {
		this.mutedUntil = mutedUntil;
	}
	
}
