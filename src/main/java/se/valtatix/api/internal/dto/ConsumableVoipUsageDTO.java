/*
 * Serializable pair of used and maximum VoIP seconds; both are boxed Integers, so either may be
 * null, and no relation between them is enforced here.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class ConsumableVoipUsageDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer usedSeconds;
	private Integer maxSeconds;

	public Integer getUsedSeconds(){
		return this.usedSeconds;
	}

	public void setUsedSeconds(Integer usedSeconds){
		this.usedSeconds = usedSeconds;
	}

	public Integer getMaxSeconds(){
		return this.maxSeconds;
	}

	public void setMaxSeconds(Integer maxSeconds){
		this.maxSeconds = maxSeconds;
	}
}
