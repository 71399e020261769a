/*
 * Bundles the limits, counters, SIM card lists and flags for one mobile subscription as nullable
 * boxed values with plain accessors. No accessor derives or checks anything, so a limit and its
 * matching count may disagree or be null, and any comparison between them is left to whoever reads
 * the object.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

public class MobileSubscriptionDTO implements Serializable {

	/**
	 * Java serialization compares this value on read and rejects a stream written with a different
	 * one.
	 */
	private static final long serialVersionUID = 2L;
	
	/**
	 * This limit and the count below are separate Integers; either may be null, so unboxing both
	 * for a comparison such as count < limit throws NullPointerException when one is unset.
	 */
	private Integer roamingCutOffResetMaxLimit;
	private Integer roamingCutOffTotalNumberResets;
	/**
	 * The top-up limit and this month's top-up count are paired the same way, with the same null
	 * caveat.
	 */
	private Integer topUpMaxLimit;
	private Integer topUpThisMonth;
	private List<SimCardDTO> simcards;
	private List<ScheduledSimCardDTO> scheduledSimcards;
	private String topUpLink;
	private Boolean trafficControlled;
	/**
	 * The type is nested in MobileRoamingDTO, so this field depends on that class.
	 */
	private MobileRoamingDTO.CostControlServiceState costControlServiceState;

	public Integer getRoamingCutOffResetMaxLimit() {
		return roamingCutOffResetMaxLimit;
	}
	public void setRoamingCutOffResetMaxLimit(Integer roamingCutOffResetMaxLimit) {
		this.roamingCutOffResetMaxLimit = roamingCutOffResetMaxLimit;
	}
	public Integer getRoamingCutOffTotalNumberResets() {
		return roamingCutOffTotalNumberResets;
	}
	public void setRoamingCutOffTotalNumberResets(Integer roamingCutOffTotalNumberResets) {
		this.roamingCutOffTotalNumberResets = roamingCutOffTotalNumberResets;
	}
	public Integer getTopUpMaxLimit() {
		return topUpMaxLimit;
	}
	public void setTopUpMaxLimit(Integer topUpMaxLimit) {
		this.topUpMaxLimit = topUpMaxLimit;
	}
	public Integer getTopUpThisMonth() {
		return topUpThisMonth;
	}
	public void setTopUpThisMonth(Integer topUpThisMonth) {
		this.topUpThisMonth = topUpThisMonth;
	}
	public List<SimCardDTO> getSimcards() {
		return simcards;
	}
	/**
	 * Keeps the given list itself, so later changes to that list show through getSimcards; null is
	 * stored as is.
	 */
	public void setSimcards(List<SimCardDTO> simcards) {
		this.simcards = simcards;
	}
	public List<ScheduledSimCardDTO> getScheduledSimcards() {
		return scheduledSimcards;
	}
	public void setScheduledSimcards(List<ScheduledSimCardDTO> scheduledSimcards) {
		this.scheduledSimcards = scheduledSimcards;
	}
	public String getTopUpLink() {
		return topUpLink;
	}
	public void setTopUpLink(String topUpLink) {
		this.topUpLink = topUpLink;
	}
	public Boolean getTrafficControlled() {
		return trafficControlled;
	}
	public void setTrafficControlled(Boolean trafficControlled) {
		this.trafficControlled = trafficControlled;
	}
	public void setCostControlServiceState(
			MobileRoamingDTO.CostControlServiceState costControlServiceState) {
		this.costControlServiceState = costControlServiceState;
	}
	public MobileRoamingDTO.CostControlServiceState getCostControlServiceState() {
		return costControlServiceState;
	}
	
	
}
