/*
 * Holds a queue's on-hook waiting settings: an enable flag, the callback setup, positions, a
 * callback sound, an exception rule given as a type and a time, and an announce frequency. All
 * fields are nullable wrappers with plain accessors. The nested exception-type enum uses the same
 * text mapping as the queue enums: lowercase wire text on writing and an UNKNOWN fallback on
 * reading.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and any member change
 * alters it.
 */
public class QueueOnHookWaitingDTO implements Serializable {
	private Boolean enableOnHookWaiting;
	private OnHookWaitingCallbackDTO onHookWaitingCallback;
	private Integer offerPosition;
	private SoundDTO callbackSound;
	/**
	 * Works together with exceptionTime; the type is sent as its wire text "delay", "stale" or
	 * "unknown".
	 */
	private OnHookWaitingExceptionType exceptionType;
	private Integer exceptionTime;
	private Integer callbackPosition;
	private Boolean customerFirst;
	private Integer announceFrequency;
	
	public Boolean getEnableOnHookWaiting() {
		return enableOnHookWaiting;
	}
	public void setEnableOnHookWaiting(Boolean enableOnHookWaiting) {
		this.enableOnHookWaiting = enableOnHookWaiting;
	}
	public OnHookWaitingCallbackDTO getOnHookWaitingCallback() {
		return onHookWaitingCallback;
	}
	public void setOnHookWaitingCallback(OnHookWaitingCallbackDTO onHookWaitingCallback) {
		this.onHookWaitingCallback = onHookWaitingCallback;
	}
	public Integer getOfferPosition() {
		return offerPosition;
	}
	public void setOfferPosition(Integer offerPosition) {
		this.offerPosition = offerPosition;
	}
	public SoundDTO getCallbackSound() {
		return callbackSound;
	}
	public void setCallbackSound(SoundDTO callbackSound) {
		this.callbackSound = callbackSound;
	}
	public OnHookWaitingExceptionType getExceptionType() {
		return exceptionType;
	}
	public void setExceptionType(OnHookWaitingExceptionType exceptionType) {	
		this.exceptionType = exceptionType;
	}
	public void setExceptionTime(Integer exceptionTime) {
		this.exceptionTime = exceptionTime;
	}
	public Integer getExceptionTime() {
		return exceptionTime;
	}
	public void setCallbackPosition(Integer callbackPosition) {
		this.callbackPosition = callbackPosition;
	}
	public Integer getCallbackPosition() {
		return this.callbackPosition;
	}
	public Boolean getCustomerFirst() {
		return customerFirst;
	}
	public void setCustomerFirst(Boolean customerFirst) {
		this.customerFirst = customerFirst;
	}
	public void setAnnounceFrequency(Integer announceFrequency) {
		this.announceFrequency = announceFrequency;
	}
	public Integer getAnnounceFrequency() {
		return this.announceFrequency;
	}
	/**
	 * Every constant keeps its lowercase text, and the texts are all different, so toString
	 * followed by fromString returns the same constant.
	 */
	public static enum OnHookWaitingExceptionType {
		DELAY("delay"),
		STALE("stale"),
		UNKNOWN("unknown");
		
		private final String text;
		private OnHookWaitingExceptionType(String text) {
			this.text = text;
		}
		/**
		 * Jackson writes this text in place of the constant name, so DELAY appears on the wire as
		 * "delay".
		 */
		@JsonValue
		@Override
		public String toString() {
			return text;
		}
		/**
		 * Scans the constants in order with a case-sensitive match: "stale" gives STALE, while
		 * "Stale", an unlisted text or null gives UNKNOWN instead of failing deserialization.
		 */
		@JsonCreator
		public static OnHookWaitingExceptionType fromString(String text) {
			for(OnHookWaitingExceptionType t: OnHookWaitingExceptionType.values()) {
				if(t.text.equals(text))
					return t;
			}
			return UNKNOWN;
		}
		
	};
}
