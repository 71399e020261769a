/*
 * Holds two ways to reach a callback target, a NumberDTO and an ExtensionEntityKey, each set
 * independently.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class OnHookWaitingCallbackDTO implements Serializable {

	/**
	 * Both, one or neither field may be set, and nothing here decides which one takes precedence.
	 */
	private NumberDTO callbackNumber;
	private ExtensionEntityKey callbackExtensionKey;

	public void setCallbackNumber(NumberDTO callbackNumber) {
		this.callbackNumber = callbackNumber;
	}

	public NumberDTO getCallbackNumber() {
		return callbackNumber;
	}

	public void setCallbackExtensionKey(ExtensionEntityKey callbackExtensionKey) {
		this.callbackExtensionKey = callbackExtensionKey;
	}

	public ExtensionEntityKey getCallbackExtensionKey() {
		return callbackExtensionKey;
	}
}
