/*
 * Actions travel as lower-case names in JSON; parsing upper-cases the input, so any casing
 * matches.
 */
package se.valtatix.api.internal.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

@Deprecated
public enum SubscriptionAction {
	CUTOFF_ACTIVATE,
	CUTOFF_DEACTIVATE,
	CUTOFF_RESET,
	BLOCK;
	
	@JsonCreator
	public static SubscriptionAction fromString(String key){
		// Unknown names throw IllegalArgumentException from valueOf.
		return SubscriptionAction.valueOf(key.toUpperCase());
	}
	
	@JsonValue
	@Override
	public String toString(){
		return this.name().toLowerCase();
	}
}
