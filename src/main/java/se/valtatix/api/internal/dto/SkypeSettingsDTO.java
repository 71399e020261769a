/*
 * Carries whether an account is mapped to a trunk and its username, which is marked @PersonalData.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.annotation.PersonalData;

public class SkypeSettingsDTO implements Serializable {
	private Boolean mappedToTrunk;
	@PersonalData
	private String username;

	public Boolean getMappedToTrunk() {
		return mappedToTrunk;
	}

	public void setMappedToTrunk(Boolean mappedToTrunk) {
		this.mappedToTrunk = mappedToTrunk;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
