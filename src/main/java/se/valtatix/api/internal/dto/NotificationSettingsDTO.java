/*
 * Four nullable Boolean channel switches plus a ProfileDTO reference, all with plain accessors.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class NotificationSettingsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boolean, not boolean: null means unset, and unboxing it in a condition throws
	 * NullPointerException, so each switch needs a null check first.
	 */
	private Boolean mobile;
	private Boolean sms;
	private Boolean email;
	private Boolean desktop;
	private ProfileDTO profile;

	public Boolean getMobile() {
		return mobile;
	}

	public void setMobile(Boolean mobile) {
		this.mobile = mobile;
	}

	public Boolean getSms() {
		return sms;
	}

	public void setSms(Boolean sms) {
		this.sms = sms;
	}

	public Boolean getEmail() {
		return email;
	}

	public void setEmail(Boolean email) {
		this.email = email;
	}

	public Boolean getDesktop() {
		return desktop;
	}

	public void setDesktop(Boolean desktop) {
		this.desktop = desktop;
	}

	public ProfileDTO getProfile() {
		return profile;
	}

	public void setProfile(ProfileDTO profile) {
		this.profile = profile;
	}

}
