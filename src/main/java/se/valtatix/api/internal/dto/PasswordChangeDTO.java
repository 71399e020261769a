/*
 * Carries an old and a new password as plain strings for a change request; both fields carry
 * @PersonalData.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.annotation.PersonalData;

public class PasswordChangeDTO implements Serializable {
	
	@PersonalData
	private String oldPlainTextPassword;
	
	@PersonalData
	private String newPlainTextPassword;
	
	/**
	 * Nothing here compares the two passwords or rejects null or empty values.
	 */
	public void setOldPlainTextPassword(String oldPlainTextPassword) {
		this.oldPlainTextPassword = oldPlainTextPassword;
	}
	public String getOldPlainTextPassword() {
		return oldPlainTextPassword;
	}
	public void setNewPlainTextPassword(String newPlainTextPassword) {
		this.newPlainTextPassword = newPlainTextPassword;
	}
	public String getNewPlainTextPassword() {
		return newPlainTextPassword;
	}
}
