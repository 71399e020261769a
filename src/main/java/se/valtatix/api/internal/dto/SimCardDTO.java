/*
 * Carries one SIM card's data, keyed by SimCardEntityKey through IdentifiableEntity, as plain
 * fields with a getter and setter each and no logic of its own.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.annotation.PersonalData;
import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.SimCardEntityKey;

public class SimCardDTO extends IdentifiableEntity<SimCardEntityKey> implements Serializable {

	private static final long serialVersionUID = 1L;
	@PersonalData
	private String imsi;
	@PersonalData
	private String pin1;
	@PersonalData
	private String puk1;
	/**
	 * Boolean wrappers, so isBlocked and isMainSimcard can be null as well as true or false; code
	 * that unboxes them must check for null first.
	 */
	private Boolean isBlocked;
	/**
	 * The setters store the given usage and roaming objects by reference, without copying them.
	 */
	private MobileUsageDTO usage;
	private MobileRoamingDTO roamingData;
	private Boolean isMainSimcard;

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getPin1() {
		return pin1;
	}

	public void setPin1(String pin1) {
		this.pin1 = pin1;
	}

	public String getPuk1() {
		return puk1;
	}

	public void setPuk1(String puk1) {
		this.puk1 = puk1;
	}

	public Boolean getIsBlocked() {
		return isBlocked;
	}

	public void setIsBlocked(Boolean isBlocked) {
		this.isBlocked = isBlocked;
	}

	public MobileUsageDTO getUsage() {
		return usage;
	}

	public void setUsage(MobileUsageDTO usage) {
		this.usage = usage;
	}

	public MobileRoamingDTO getRoamingData() {
		return roamingData;
	}

	public void setRoamingData(MobileRoamingDTO roamingData) {
		this.roamingData = roamingData;
	}

	public Boolean getIsMainSimcard() {
		return isMainSimcard;
	}

	public void setIsMainSimcard(Boolean isMainSimcard) {
		this.isMainSimcard = isMainSimcard;
	}

}
