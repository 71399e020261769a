/*
 * Describes one blocklist rule: a matcher string, a redirect target, an incoming flag, a
 * predefined entry, a profile, an edited-by-user flag and a list of exceptions. All values are
 * stored and returned as given. The redirect target is the only field here marked with
 * PersonalData, while BlocklistExceptionDTO marks its matcher that way.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

import se.valtatix.api.internal.annotation.PersonalData;
import se.valtatix.api.internal.entity.BlocklistEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class BlocklistDTO extends IdentifiableEntity<BlocklistEntityKey> implements Serializable {

	private static final long serialVersionUID = 1L;

	@PersonalData
	private String redirect;
	private String matcher;
	private BlocklistPredefDTO blocklistPredefDTO;
	private ProfileDTO profileDTO;
	/**
	 * Both flags are boxed Booleans, so null is a third state beside true and false. Unboxing a
	 * null value throws NullPointerException.
	 */
	private Boolean isIncoming;
	private Boolean editByUser;
	private List<BlocklistExceptionDTO> blocklistExceptions;


	public String getRedirect() {
		return redirect;
	}
	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}
	public Boolean getIsIncoming() {
		return isIncoming;
	}
	public void setIsIncoming(Boolean isIncoming) {
		this.isIncoming = isIncoming;
	}
	public ProfileDTO getProfileDTO() {
		return profileDTO;
	}
	public void setProfileDTO(ProfileDTO profileDTO) {
		this.profileDTO = profileDTO;
	}
	public BlocklistPredefDTO getBlocklistPredefDTO() {
		return blocklistPredefDTO;
	}
	public void setBlocklistPredefDTO(BlocklistPredefDTO blocklistPredefDTO) {
		this.blocklistPredefDTO = blocklistPredefDTO;
	}
	public String getMatcher() {
		return matcher;
	}
	public void setMatcher(String matcher) {
		this.matcher = matcher;
	}
	public Boolean getEditByUser() {
		return editByUser;
	}
	public void setEditByUser(Boolean editByUser) {
		this.editByUser = editByUser;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it are seen here; it is null if
	 * never set.
	 */
	public List<BlocklistExceptionDTO> getBlocklistExceptions() {
		return blocklistExceptions;
	}

	public void setBlocklistExceptions(List<BlocklistExceptionDTO> blocklistExceptions) {
		this.blocklistExceptions = blocklistExceptions;
	}

}
