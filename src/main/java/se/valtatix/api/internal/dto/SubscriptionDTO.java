/*
 * Holds one top-up link for the current subscription; the class is deprecated.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

/**
 * Information about the current subscription
 */
@Deprecated
public class SubscriptionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The link is stored as a plain String.
	 */
	private String topUpLink;

	public String getTopUpLink() {
		return topUpLink;
	}

	public void setTopUpLink(String topUpLink) {
		this.topUpLink = topUpLink;
	}

}
