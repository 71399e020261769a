/*
 * Tells a client that a source entity has switched to a profile, with a description, an operator
 * note and an optional end time. All four string keys are required on read. "endtime" is optional
 * and travels as text with milliseconds and a numeric offset. Setters make every field mutable,
 * and getData and internalClone use the current values.
 */
package se.valtatix.api.internal.tpn;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;

/**
 * Push that handles profile changes
 */
public class ProfileChangeNotice extends AbstractPushNotice {
	
	public static final String SOURCEKEY = "sourcekey";
	public static final String PROFILEKEY = "profilekey";
	public static final String OPERATORNOTE = "operatornote";
	public static final String ENDTIME = "endtime";
	public static final String DESCRIPTION = "description";

	/**
	 * One formatter per instance, because SimpleDateFormat keeps internal state and is not
	 * thread-safe. Parse and format share this pattern, so a round trip keeps the instant to the
	 * millisecond.
	 */
	private final SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	
	private String sourceEntityKey;
	private String profileEntityKey;
	private String description;
	private String operatorNote;
	private Date endTime;

	public ProfileChangeNotice(String sourceEntityKey, String profileEntityKey,
			String description, String operatorNote, Date endTime) {
		super();
		this.sourceEntityKey = sourceEntityKey;
		this.profileEntityKey = profileEntityKey;
		this.description = description;
		this.operatorNote = operatorNote;
		this.endTime = endTime;
	}
	
	ProfileChangeNotice(JSONObject data) throws JSONException {
		sourceEntityKey = data.getString(SOURCEKEY);
		profileEntityKey = data.getString(PROFILEKEY);
		description = data.getString(DESCRIPTION);
		operatorNote = data.getString(OPERATORNOTE);
		
		// A parse failure is rethrown as JSONException, so callers deal with a single exception
		// type for any bad payload.
		if (data.has(ENDTIME)) {
			try {
				endTime = iso8601.parse(data.getString(ENDTIME));
			} catch (ParseException e) {
				throw new JSONException(e);
			}
		}
	}

	@Override
	public JSONObject getData(ClientDTO.ClientType clientType) throws JSONException {
		
		JSONObject json = new JSONObject();
		json.put(SOURCEKEY, sourceEntityKey);
		json.put(PROFILEKEY, profileEntityKey);
		json.put(DESCRIPTION, description);
		json.put(OPERATORNOTE, operatorNote);
		
		// A null end time leaves the key out, which matches the has() check on read.
		if (endTime != null)
			json.put(ENDTIME, iso8601.format(endTime));
		
		return json;
	}

	public String getSourceEntityKey() {
		return sourceEntityKey;
	}

	public void setSourceEntityKey(String sourceEntityKey) {
		this.sourceEntityKey = sourceEntityKey;
	}

	public String getProfileEntityKey() {
		return profileEntityKey;
	}

	public void setProfileEntityKey(String profileEntityKey) {
		this.profileEntityKey = profileEntityKey;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOperatorNote() {
		return operatorNote;
	}

	public void setOperatorNote(String operatorNote) {
		this.operatorNote = operatorNote;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	@Override
	protected AbstractPushNotice internalClone() {
		// The Date is passed by reference, so the clone and the original share one mutable Date
		// object.
		return new ProfileChangeNotice(sourceEntityKey, profileEntityKey, description, operatorNote, endTime);
	}
}
