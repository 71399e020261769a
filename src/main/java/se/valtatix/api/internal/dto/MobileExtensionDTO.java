/*
 * Carries the settings of one mobile extension: its phone number, originating and terminating
 * traffic-control flags, and SIP bypass flags for incoming and outgoing calls. It also holds a
 * nested MexaUserDTO, phone brand, model and IMEI, and call waiting. Every field is a nullable
 * reference with a plain getter and setter.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class MobileExtensionDTO implements Serializable {
	
	/**
	 * Set to 2. A serialised instance written under a different serialVersionUID fails to
	 * deserialise with InvalidClassException.
	 */
	private static final long serialVersionUID = 2L;
	
	private PhoneNumberDTO number;
	/**
	 * The fields start with "is", but the accessors drop it, so bean introspection names the
	 * property mobiletrafficControlOriginating. Renaming the accessors changes that property name.
	 */
	private Boolean isMobiletrafficControlOriginating;
	private Boolean isMobiletrafficControlTerminating;
	private Boolean bypassSIPIncoming;
	private Boolean bypassSIPOutgoing;
	private MexaUserDTO mexaUser;
	private String phoneBrand;
	private String phoneModel;
	/**
	 * Free-form string: the setter checks neither length nor digits.
	 */
	private String imei;
	private Boolean callWaiting;

	public PhoneNumberDTO getNumber() {
		return number;
	}

	public void setNumber(PhoneNumberDTO number) {
		this.number = number;
	}

	public void setMobiletrafficControlOriginating(Boolean isMobiletrafficControlOriginating) {
		this.isMobiletrafficControlOriginating = isMobiletrafficControlOriginating;
	}

	public Boolean getMobiletrafficControlOriginating() {
		return isMobiletrafficControlOriginating;
	}

	public void setMobiletrafficControlTerminating(Boolean isMobiletrafficControlTerminating) {
		this.isMobiletrafficControlTerminating = isMobiletrafficControlTerminating;
	}

	public Boolean getMobiletrafficControlTerminating() {
		return isMobiletrafficControlTerminating;
	}
	
	public void setBypassSIPIncoming(Boolean bypassSIPIncoming) {
		this.bypassSIPIncoming = bypassSIPIncoming;
	}
	
	public Boolean getBypassSIPIncoming() {
		return bypassSIPIncoming;
	}
	
	public void setBypassSIPOutgoing(Boolean bypassSIPOutgoing) {
		this.bypassSIPOutgoing = bypassSIPOutgoing;
	}
	
	public Boolean getBypassSIPOutgoing() {
		return bypassSIPOutgoing;
	}

	public void setMexaUser(MexaUserDTO mexaUser) {
		this.mexaUser = mexaUser;
	}

	public MexaUserDTO getMexaUser() {
		return mexaUser;
	}

	public String getPhoneBrand() {
		return phoneBrand;
	}

	public void setPhoneBrand(String phoneBrand) {
		this.phoneBrand = phoneBrand;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public Boolean getCallWaiting() {
		return callWaiting;
	}

	public void setCallWaiting(Boolean callWaiting) {
		this.callWaiting = callWaiting;
	}
}
