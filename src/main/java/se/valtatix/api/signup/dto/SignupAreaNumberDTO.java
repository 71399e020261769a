/*
 * Serializable bean for one area-number choice during signup: the number string, a description and
 * an integer group id, with plain getters and setters.
 */
package se.valtatix.api.signup.dto;

import java.io.Serializable;

public class SignupAreaNumberDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String areaNumber;
	private String description;
	/**
	 * Boxed Integer, so an absent id stays null instead of defaulting to 0.
	 */
	private Integer voxboneDIDGroupID;

	public String getAreaNumber() {
		return areaNumber;
	}

	public void setAreaNumber(String areaNumber) {
		this.areaNumber = areaNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getVoxboneDIDGroupID() {
		return voxboneDIDGroupID;
	}

	public void setVoxboneDIDGroupID(Integer voxboneDIDGroupID) {
		this.voxboneDIDGroupID = voxboneDIDGroupID;
	}
}
