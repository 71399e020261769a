/*
 * Pushes a request to switch client debug mode on or off, sent under "debugMode" as the text
 * "enable" or "disable".
 */
package se.valtatix.api.internal.tpn;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;

public class DebugNotice extends AbstractPushNotice {

	public static enum DebugMode {
		ENABLE("enable"),
		DISABLE("disable"),
		UNSUPPORTED_MODE("unsupported-mode");
		
		private final String mText;
		
		private DebugMode(String text) {
			mText = text; 
		}
		
		/**
		 * Matches the wire text, not the constant name. Any other text, including null, gives
		 * UNSUPPORTED_MODE, which getData would write back as "unsupported-mode".
		 */
		public static DebugMode fromText(String text) {
			for(DebugMode m : DebugMode.values()) {
				if (m.mText.equals(text)) return m;
			}
			
			return UNSUPPORTED_MODE;
		}
	}
	
	private static final String DEBUG_MODE = "debugMode"; 
	
	private final DebugMode mDebugMode;
	
	DebugNotice(JSONObject data) throws JSONException {
		mDebugMode = DebugMode.fromText(data.getString(DEBUG_MODE));
	}
	
	/**
	 * debugMode must not be null, because getData reads its text.
	 */
	public DebugNotice(DebugMode debugMode) {
		mDebugMode = debugMode;
	}
	
	@Override
	public JSONObject getData(ClientDTO.ClientType clientType) throws JSONException {
		
		final JSONObject json = new JSONObject();
		json.put(DEBUG_MODE, mDebugMode.mText);
				
		return json;
	}

	@Override
	protected AbstractPushNotice internalClone() {
		return new DebugNotice(getDebugMode());
	}
	
	public DebugMode getDebugMode() {
		return mDebugMode;
	}
}
