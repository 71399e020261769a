/*
 * LicenseDTO subtype that adds one nullable PBX service limit.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class PbxLicenseDTO extends LicenseDTO implements Serializable {

	/**
	 * Being static, it hides rather than overrides any same-named superclass field.
	 */
	protected static final String DTO_SUBTYPE = "PbxLicenseDTO";

	private Integer pbxServiceLimit;

	public Integer getPbxServiceLimit() {
		return pbxServiceLimit;
	}

	public void setPbxServiceLimit(Integer pbxServiceLimit) {
		this.pbxServiceLimit = pbxServiceLimit;
	}

}
