/*
 * Extends LicenseDTO with the date a license stays bound until and a bind time.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Date;

public class UserLicenseDTO extends LicenseDTO implements Serializable {

	protected static final String DTO_SUBTYPE = "UserLicenseDTO";

	private Date boundUntil;
	/**
	 * The unit of bindTime is not set by this class.
	 */
	private Integer bindTime;

	public Date getBoundUntil() {
		return boundUntil;
	}

	public void setBoundUntil(Date boundUntil) {
		this.boundUntil = boundUntil;
	}

	public Integer getBindTime() {
		return bindTime;
	}

	public void setBindTime(Integer bindTime) {
		this.bindTime = bindTime;
	}
}
