/*
 * Holds one Power BI URL string, with plain accessors and no format check.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class PowerBIRecipientDTO implements Serializable {

	private static final long serialVersionUID = 3L;

	private String powerBIURL;

	public String getPowerBIURL() {
		return powerBIURL;
	}

	public void setPowerBIURL(String powerBIURL) {
		this.powerBIURL = powerBIURL;
	}
}
