/*
 * Extends ContactDTO with three nullable flags for an invite: admin rights, and whether to invite
 * by email or by SMS.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class UserInviteDTO extends ContactDTO implements Serializable {
	/**
	 * A public constant holding the class's simple name.
	 */
	public static final String ID = "UserInviteDTO";
	/**
	 * Boolean wrappers, so each flag can be null as well as true or false.
	 */
	private Boolean admin;
	private Boolean emailInvite;
	private Boolean smsInvite;

	public Boolean getSmsInvite() {
		return smsInvite;
	}

	public void setSmsInvite(Boolean smsInvite) {
		this.smsInvite = smsInvite;
	}

	public Boolean getEmailInvite() {
		return emailInvite;
	}

	public void setEmailInvite(Boolean emailInvite) {
		this.emailInvite = emailInvite;
	}

	public Boolean getAdmin() {
		return admin;
	}

	public void setAdmin(Boolean admin) {
		this.admin = admin;
	}
}
