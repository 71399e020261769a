/*
 * ProductDTO subtype that adds the same nullable PBX service limit that PbxLicenseDTO adds to
 * LicenseDTO.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class PbxLicenseProductDTO extends ProductDTO  implements Serializable {

	protected static final String DTO_SUBTYPE = "PbxLicenseProductDTO";

	private Integer pbxServiceLimit;

	public Integer getPbxServiceLimit() {
		return pbxServiceLimit;
	}

	public void setPbxServiceLimit(Integer pbxServiceLimit) {
		this.pbxServiceLimit = pbxServiceLimit;
	}

}
