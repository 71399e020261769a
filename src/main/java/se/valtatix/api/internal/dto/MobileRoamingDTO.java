/*
 * Reports roaming cost-control data: a service state, a usage percentage and a cut-off price
 * limit. The state is converted to and from lowercase JSON strings.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

import se.valtatix.api.internal.annotation.PersonalData;

public class MobileRoamingDTO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private CostControlServiceState costControlServiceState;
	
	/**
	 * Marked with the project's PersonalData annotation. No range is enforced, and as a Float
	 * wrapper it may be null.
	 */
	@PersonalData
	private Float roamingUsagePercentage;
	
	private PriceDTO roamingCutOffPriceLimit;
	
	public void setCostControlServiceState(
			CostControlServiceState costControlServiceState) {
		this.costControlServiceState = costControlServiceState;
	}
	public CostControlServiceState getCostControlServiceState() {
		return costControlServiceState;
	}
	public void setRoamingUsagePercentage(Float roamingUsagePercentage) {
		this.roamingUsagePercentage = roamingUsagePercentage;
	}
	public Float getRoamingUsagePercentage() {
		return roamingUsagePercentage;
	}

	public PriceDTO getRoamingCutOffPriceLimit() {
		return roamingCutOffPriceLimit;
	}

	public void setRoamingCutOffPriceLimit(PriceDTO roamingCutOffPriceLimit) {
		this.roamingCutOffPriceLimit = roamingCutOffPriceLimit;
	}

	public static enum CostControlServiceState
	{
	    /**
	     * The roaming service is active.
	     *  
	     * */
	    ACTIVE, 
	    
	    /**
	     * The roaming service is not active.
	     *   
	     * */
	    INACTIVE,
	
	    /**
	     * Unrecognized state.
	     *
	     * */
	    UNKNOWN;

	    /**
	     * Writes the name lowercased, so ACTIVE serialises as "active".
	     */
	    @Override
		@JsonValue
	    public String toString() {
	        return this.name().toLowerCase();
	    }

	    /**
	     * Uppercases the input and resolves it by name, so "Inactive" gives INACTIVE and
	     * "suspended" gives UNKNOWN. A null input throws NullPointerException at toUpperCase,
	     * which the catch does not handle.
	     */
	    @JsonCreator
	    public static CostControlServiceState fromString(String found) {
	        try {
	            return CostControlServiceState.valueOf(found.toUpperCase());
	        } catch (IllegalArgumentException e) {
	            return UNKNOWN;
	        }
	    }
	}
}
