/*
 * Carries an extension, a queue and an optional description as plain strings under keys of the
 * same names. Setters make every field mutable, so getData and internalClone use whatever values
 * are set when they run.
 */
package se.valtatix.api.internal.tpn;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;

public class LastQueueMemberNotice extends AbstractPushNotice {

	private String extension;
	private String queue;
	private String description;

	@Override
	public JSONObject getData(final ClientDTO.ClientType clientType) throws JSONException {

		final JSONObject result = new JSONObject();

		result.put("extension", extension);
		result.put("queue", queue);
		result.put("description", description);

		return result;
	}

	@Override
	protected AbstractPushNotice internalClone() {
		return new LastQueueMemberNotice(getExtension(), getQueue(), getDescription());
	}

	/**
	 * optString turns a missing key into an empty string, so a received notice never holds null
	 * here. One built with the two-argument constructor does hold a null description. This path
	 * also skips setSilent(false).
	 */
	LastQueueMemberNotice(JSONObject json) {
		this.extension = json.optString("extension");
		this.queue = json.optString("queue");
		this.description = json.optString("description");
	}

	public LastQueueMemberNotice(String extension, String queue, String description) {
		this.extension = extension;
		this.queue = queue;
		this.description = description;
		setSilent(false);
	}

	/**
	 * Leaves the description null, and getData passes that null to put.
	 */
	public LastQueueMemberNotice(String extension, String queue) {
		this(extension, queue, null);
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
