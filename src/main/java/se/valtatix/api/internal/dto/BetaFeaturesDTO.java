/*
 * Carries one beta feature flag as a boxed Boolean, so besides true and false it is null when the
 * flag was never set.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class BetaFeaturesDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private Boolean flowLiveChatAllowed;

	public Boolean getFlowLiveChatAllowed() {
		return flowLiveChatAllowed;
	}

	public void setFlowLiveChatAllowed(Boolean flowLiveChatAllowed) {
		this.flowLiveChatAllowed = flowLiveChatAllowed;
	}
}
