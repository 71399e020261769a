/*
 * Holds a set of request parameters, parsed from a comma-separated string or passed in directly,
 * and answers membership checks through has. The nested enum converts each token and drops
 * unrecognised ones. toString joins the set back into a comma-separated string.
 */
package se.valtatix.api.internal.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RequestConfig {
	/**
	 * EVERYTHING holds ALL and CONTACT; ABBREVIATED holds an empty set, so has returns false for
	 * every parameter.
	 */
	public static final RequestConfig EVERYTHING = new RequestConfig(RequestParam.ALL, RequestParam.CONTACT);
	public static final RequestConfig ABBREVIATED = new RequestConfig();
	private final Set<RequestParam> mParam;

	/**
	 * A set built from a string is unmodifiable, while the varargs constructor yields a mutable
	 * HashSet.
	 */
	public RequestConfig(String request) {
		mParam = RequestParam.fromRequest(request);
	}
	
	public RequestConfig(RequestParam ... controls) {
		mParam = new HashSet<RequestParam>();
		for (RequestParam control : controls) {
			mParam.add(control);
		}
	}
	
	public boolean has(RequestParam param) {
		return mParam.contains(param);
	}
	
	@Override
	public String toString() {
		String retVal;
		if (!mParam.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (RequestParam param : mParam) {
				sb.append(param.toString());
				sb.append(",");
			}
			// Cuts the trailing comma. Order follows HashSet iteration, so {APPS, LIVE} may print
			// as "live,apps".
			retVal = sb.substring(0, sb.length() - 1);
		} else  {
			retVal = new String();
		}
		
		return retVal;
	}

	private Set<RequestParam> getParam() {
		return mParam;
	}

	public static enum RequestParam {
		APPS("apps"), 
		LIVE("live"), 
		CONTACT("contact"), 
		ALL("all"), 
		STATISTICS("statistsics"),
		SETTINGS("settings"),
		RECORDINGS("recordings"),
		UNKNOWN("");
				
		private final String mParamText;

		private RequestParam(String paramText) {
			mParamText = paramText;
		}

		@JsonCreator
		public static RequestParam fromString(String paramText) {
			for (RequestParam type : RequestParam.values()) {
				if (type.mParamText.equals(paramText)) {
					return type;
				}
			}

			return RequestParam.UNKNOWN;
		}

		private static Set<RequestParam> fromRequest(String request) {
			final Set<RequestParam> retVal = new HashSet<RequestParam>();
			if ((request != null) && (request.length() != 0)) {
				// Tokens are not trimmed, so "apps, live" yields "apps" and " live", and the
				// second one is dropped as UNKNOWN.
				String[] tokens = request.split(",");
				for (String token : tokens) {
					RequestParam found = RequestParam.fromString(token);
					if (found != RequestParam.UNKNOWN) {
						retVal.add(found);
					}
				}
				
			} 
			//Make set immutable
			return Collections.unmodifiableSet(retVal);
		}

		@JsonValue
		@Override
		public String toString() {
			return mParamText;
		}
	}
}
