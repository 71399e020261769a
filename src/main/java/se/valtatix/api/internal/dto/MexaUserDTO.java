/*
 * Pairs an access number with a password string, both set and read through plain accessors.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class MexaUserDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private PhoneNumberDTO accessNumber;
	/**
	 * Stored and returned exactly as given, and no accessor transforms it.
	 */
	private String password;
	
	public void setAccessNumber(PhoneNumberDTO accessNumber) {
		this.accessNumber = accessNumber;
	}
	public PhoneNumberDTO getAccessNumber() {
		return accessNumber;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPassword() {
		return password;
	}
}
