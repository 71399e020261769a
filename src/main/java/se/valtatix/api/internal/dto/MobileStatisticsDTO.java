/*
 * Serializable holder for a map from string keys to long usage counts, set and read as a whole.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Map;

public class MobileStatisticsDTO implements Serializable{

	private static final long serialVersionUID = 1L;

	private Map<String, Long> usageByMonth;

	/**
	 * Stores the caller's map itself, not a copy.
	 */
	public void setUsageByMonth(Map<String, Long> usageByMonth) {
		this.usageByMonth = usageByMonth;
	}

	public Map<String, Long> getUsageByMonth() {
		return usageByMonth;
	}

	
}
