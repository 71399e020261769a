/*
 * Carries one logged queue call session, keyed by a LoggedCallSessionEntityKey inherited from
 * IdentifiableEntity. It holds the caller number, agent extension and queue keys, dialed, answered
 * and terminated times, how the call ended, and a transfer number. Every instance field is a
 * nullable reference set and read through plain accessors. The nested enum maps resolution strings
 * to constants and back for Jackson.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Date;

import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.LoggedCallSessionEntityKey;
import se.valtatix.api.internal.entity.QueueEntityKey;

public class LoggedQueueCallSessionDTO extends IdentifiableEntity<LoggedCallSessionEntityKey> implements
		Serializable {

	private static final long serialVersionUID = 1L;

	private NumberDTO caller;
	private ExtensionEntityKey agent;
	private QueueEntityKey queue;
	/**
	 * The three Date fields are independent: no setter checks their order, so answered may be null
	 * or earlier than dialed if a caller sets it that way.
	 */
	private Date dialed;
	private Date answered;
	private Date terminated;
	private CallResolutionType resolutionType;
	private NumberDTO transfer;
	
	public NumberDTO getCaller() {
		return caller;
	}
	public void setCaller(NumberDTO caller) {
		this.caller = caller;
	}
	public ExtensionEntityKey getAgent() {
		return agent;
	}
	public void setAgent(ExtensionEntityKey agent) {
		this.agent = agent;
	}
	public QueueEntityKey getQueue() {
		return queue;
	}
	public void setQueue(QueueEntityKey queue) {
		this.queue = queue;
	}
	public Date getDialed() {
		return dialed;
	}
	public void setDialed(Date dialed) {
		this.dialed = dialed;
	}
	public Date getAnswered() {
		return answered;
	}
	public void setAnswered(Date answered) {
		this.answered = answered;
	}
	public Date getTerminated() {
		return terminated;
	}
	public void setTerminated(Date terminated) {
		this.terminated = terminated;
	}
	public CallResolutionType getResolutionType() {
		return resolutionType;
	}
	public void setResolutionType(CallResolutionType resolutionType) {
		this.resolutionType = resolutionType;
	}
	public NumberDTO getTransfer() {
		return transfer;
	}
	public void setTransfer(NumberDTO transfer) {
		this.transfer = transfer;
	}
	
	public static enum CallResolutionType {
		OK("ok"),
		TRANSFER("transfer"),
		ABANDON("abandon"),
		KEY("key"),
		TIMEOUT("timeout"),
		PICKED("picked"),
		UNKNOWN("unknown");

		/**
		 * fromString looks constants up by name, not by this field. The two agree only because
		 * each value is the lowercased name, so changing a value string alone would break the
		 * round trip.
		 */
		private final String value;

		CallResolutionType(final String value) {
			this.value = value;
		}

		@Override
		@JsonValue
		public String toString() {
			return this.value;
		}

		/**
		 * Uppercases the input and resolves it by constant name, so "Transfer" and "transfer" both
		 * give TRANSFER. "hangup" makes valueOf throw IllegalArgumentException and falls back to
		 * UNKNOWN. A null input throws NullPointerException at toUpperCase, which the catch does
		 * not cover.
		 */
		@JsonCreator
		public static CallResolutionType fromString(final String found) {
			try {
				return CallResolutionType.valueOf(found.toUpperCase());
			} catch (final IllegalArgumentException e) {
				return UNKNOWN;
			}
		}
	}
}
