/*
 * Holds a subscription's data allowance, the amounts used this month and last month, a delivery
 * date as text and two integer limits. All fields are nullable boxed values with plain accessors,
 * and only the two usage fields carry @PersonalData.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.annotation.PersonalData;

public class MobileUsageDTO implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * There are two separate maxima, a general package size and the one for this month; nothing
	 * here ties one to the other.
	 */
	private Long surfPackageMax;
	private Long surfPackageMaxThisMonth;
	
	@PersonalData
	private Long surfUsedThisMonth;
	
	@PersonalData
	private Long surfUsedLastMonth;
	
	/**
	 * Kept as a String, so its date format is whatever the producer writes; nothing here parses or
	 * validates it.
	 */
	private String surfDeliveryDate;
	/**
	 * Limits are Integer while usage values are Long, so comparing them needs widening and null
	 * checks on both sides.
	 */
	private Integer throttleLimit;
	private Integer deactivationLimit;

	public Long getSurfPackageMax() {
		return surfPackageMax;
	}

	public void setSurfPackageMax(Long surfPackageMax) {
		this.surfPackageMax = surfPackageMax;
	}

	public Long getSurfPackageMaxThisMonth() {
		return surfPackageMaxThisMonth;
	}

	public void setSurfPackageMaxThisMonth(Long surfPackageMaxThisMonth) {
		this.surfPackageMaxThisMonth = surfPackageMaxThisMonth;
	}

	public Long getSurfUsedThisMonth() {
		return surfUsedThisMonth;
	}

	public void setSurfUsedThisMonth(Long surfUsedThisMonth) {
		this.surfUsedThisMonth = surfUsedThisMonth;
	}

	public Long getSurfUsedLastMonth() {
		return surfUsedLastMonth;
	}

	public void setSurfUsedLastMonth(Long surfUsedLastMonth) {
		this.surfUsedLastMonth = surfUsedLastMonth;
	}

	public String getSurfDeliveryDate() {
		return surfDeliveryDate;
	}

	public void setSurfDeliveryDate(String surfDeliveryDate) {
		this.surfDeliveryDate = surfDeliveryDate;
	}

	public Integer getThrottleLimit() {
		return throttleLimit;
	}

	public void setThrottleLimit(Integer throttleLimit) {
		this.throttleLimit = throttleLimit;
	}

	public Integer getDeactivationLimit() {
		return deactivationLimit;
	}

	public void setDeactivationLimit(Integer deactivationLimit) {
		this.deactivationLimit = deactivationLimit;
	}
}
