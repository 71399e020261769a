/*
 * Groups three lists of key-value actions, for enrolled, temporary and invitee entries, into one
 * serialisable holder.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MDMActionDTO implements Serializable {

	/**
	 * Each list starts empty rather than null, so a getter returns a usable list until a setter
	 * replaces it. Getters hand back the held list itself, so adding to it changes this object.
	 */
	private List<KeyValueDTO> enrolledActions = new ArrayList<>();
	private List<KeyValueDTO> temporaryActions = new ArrayList<>();
	private List<KeyValueDTO> inviteesActions = new ArrayList<>();

	public List<KeyValueDTO> getEnrolledActions() {
		return this.enrolledActions;
	}

	public void setEnrolledActions(final List<KeyValueDTO> enrolledActions) {
		this.enrolledActions = enrolledActions;
	}

	public List<KeyValueDTO> getTemporaryActions() {
		return this.temporaryActions;
	}

	public void setTemporaryActions(final List<KeyValueDTO> temporaryActions) {
		this.temporaryActions = temporaryActions;
	}

	public List<KeyValueDTO> getInviteesActions() {
		return this.inviteesActions;
	}

	public void setInviteesActions(final List<KeyValueDTO> inviteesActions) {
		this.inviteesActions = inviteesActions;
	}

}
