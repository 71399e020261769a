/*
 * Tells a client that a contact was created, updated or deleted. The JSON form holds the contact
 * key's string under "key" and a lowercase update word under "type". Reading goes through
 * ContactEntityKey.fromString and ContactUpdateType.fromString, and writing goes through getKey()
 * and toString(), so both sides must use the same words.
 */
package se.valtatix.api.internal.tpn;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;
import se.valtatix.api.internal.entity.ContactEntityKey;

public class ContactUpdatedNotice extends AbstractPushNotice {
		
	private final static String type = "type";
	private final static String key = "key";
	
	private final ContactEntityKey mKey;
	private final ContactUpdateType mUpdateType;
	
	ContactUpdatedNotice(JSONObject data) throws JSONException {
		
		mKey = ContactEntityKey.fromString(data.getString(key));
		// A missing "type" falls back to the text "unknown", which fromString maps to UNKNOWN.
		mUpdateType = ContactUpdateType.fromString(data.optString(type, ContactUpdateType.UNKNOWN.toString()));
	}
	
	public ContactUpdatedNotice(ContactEntityKey key, ContactUpdateType updateType) {
		mKey = key;
		mUpdateType = updateType;
	}

	@Override
	public JSONObject getData(ClientDTO.ClientType clientType) throws JSONException {
		
		final JSONObject json = new JSONObject();
		json.put(key, mKey.getKey());
		json.put(type, mUpdateType.toString());					
		
		return json;
	}
	
	@Override
	protected AbstractPushNotice internalClone() {		
		return new ContactUpdatedNotice(getKey(), getUpdateType());
	}

	public ContactEntityKey getKey() {
		return mKey;
	}

	public ContactUpdateType getUpdateType() {
		return mUpdateType;
	}
	
	public enum ContactUpdateType {
		CREATE("create"),
		UPDATE("update"),
		DELETE("delete"),
		UNKNOWN("unknown");
		
		private final String mType;
		
		ContactUpdateType(String type) {
			mType = type;
		}
		
		@Override
		@JsonValue
		public String toString() {
			return mType;
		}
		
		@JsonCreator
		public static ContactUpdateType fromString(String text) {
			ContactUpdateType result = UNKNOWN;
			for(ContactUpdateType updateType : ContactUpdateType.values()) {
				if (updateType.mType.equals(text)) {
					result = updateType;
					break;
				}
			}
			return result;
		}
	}
}
