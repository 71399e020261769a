/*
 * Carries an extension key together with a number and a mobile number. Every field is optional on
 * read, and getData writes all three under "key", "number" and "mobileNumber". Setters let the
 * values change before getData or cloning runs.
 */
package se.valtatix.api.internal.tpn;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;

public class ReachableNotice extends AbstractPushNotice {

	private static final String EXTENSIONKEY = "key";
	private static final String NUMBER = "number";
	private static final String MOBILE_NUMBER = "mobileNumber";

	private String extensionKey;
	private String number;
	private String mobileNumber;

	ReachableNotice(JSONObject data) throws JSONException {
		// The has() checks keep absent keys as null, where getString alone would throw
		// JSONException.
		extensionKey = data.has(EXTENSIONKEY) ? data.getString(EXTENSIONKEY) : null;
		number = data.has(NUMBER) ? data.getString(NUMBER) : null;
		mobileNumber = data.has(MOBILE_NUMBER) ? data.getString(MOBILE_NUMBER) : null;
	}

	/**
	 * Only this constructor marks the notice non-silent. One built from JSON keeps the base class
	 * default until it is cloned, since the clone comes through here.
	 */
	public ReachableNotice(String extensionKey, String number, String mobileNumber) {
		this.extensionKey = extensionKey;
		this.number = number;
		this.mobileNumber = mobileNumber;
		setSilent(false);
	}

	@Override
	public JSONObject getData(ClientDTO.ClientType clientType) throws JSONException {

		final JSONObject json = new JSONObject();
		json.put(EXTENSIONKEY, extensionKey);
		json.put(NUMBER, number);
		json.put(MOBILE_NUMBER, mobileNumber);

		return json;
	}

	@Override
	protected AbstractPushNotice internalClone() {
		return new ReachableNotice(getExtensionKey(), getNumber(), getMobileNumber());
	}

	public String getExtensionKey() {
		return extensionKey;
	}

	public void setExtensionKey(String extensionKey) {
		this.extensionKey = extensionKey;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
}
