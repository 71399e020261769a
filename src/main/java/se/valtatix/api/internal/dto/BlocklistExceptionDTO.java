/*
 * Holds one blocklist exception as a single matcher string, marked with PersonalData and keyed by
 * BlocklistExceptionEntityKey. BlocklistDTO keeps a list of these.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.annotation.PersonalData;
import se.valtatix.api.internal.entity.BlocklistExceptionEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class BlocklistExceptionDTO extends IdentifiableEntity<BlocklistExceptionEntityKey> implements Serializable {

	private static final long serialVersionUID = 1L;

	@PersonalData
	private String matcher;

	public String getMatcher() {
		return matcher;
	}

	public void setMatcher(String matcher) {
		this.matcher = matcher;
	}
}
