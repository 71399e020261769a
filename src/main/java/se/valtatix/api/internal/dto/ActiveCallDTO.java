/*
 * Describes one active call: its number and mexa number, type, direction, state, transfer details,
 * start time, park channel and channel name. Its three nested enums share one JSON rule: each
 * writes its constant name in lowercase and reads text without regard to case, mapping any unknown
 * name to UNKNOWN. Several getters drop the field prefix (getType, getDirection, getState,
 * getCallTransfer), so Jackson's bean property names follow the getter names, not the field names.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Date;

import se.valtatix.api.internal.entity.ActiveCallEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ActiveCallDTO extends IdentifiableEntity<ActiveCallEntityKey> implements Serializable{

	private static final long serialVersionUID = 1L;

	private PhoneNumberDTO number;
	private PhoneNumberDTO mexaNumber;
	private ActiveCallType activeCallType;
	private ActiveCallDirection activeCallDirection;
	private ActiveCallState activeCallState;
	private CallTransferDTO transfer;
	private Date startTime;
	private ParkChannelDTO parkChannelDTO;
	private String channelName;

	public PhoneNumberDTO getNumber() {
		return number;
	}

	public void setNumber(PhoneNumberDTO number) {
		this.number = number;
	}

	public enum ActiveCallType {
		SIP, MEXA, MEX, PARKED, UNKNOWN;

		@Override
		@JsonValue
		public String toString() {
			// The lowercase name serves both as toString and, through JsonValue, as the JSON form,
			// so PARKED is written as "parked".
			return name().toLowerCase();
		}

		/**
		 * Uppercases the input before valueOf, so "sip", "Sip" and "SIP" all give SIP, while a
		 * name such as "video" gives UNKNOWN. A null value throws NullPointerException from
		 * toUpperCase, and that exception is not caught.
		 */
		@JsonCreator
		public static ActiveCallType fromString(String value) {
			try {
				return valueOf(value.toUpperCase());
			} catch (IllegalArgumentException e) {
				return UNKNOWN;
			}
		}

	}

	public enum ActiveCallDirection {
		LOCAL_START, REMOTE_START, UNKNOWN;

		/**
		 * Uses the same mapping as ActiveCallType: "remote_start" gives REMOTE_START and any
		 * unmatched text gives UNKNOWN.
		 */
		@JsonCreator
		public static ActiveCallDirection fromString(String value) {
			try {
				return valueOf(value.toUpperCase());
			} catch (IllegalArgumentException e) {
				return UNKNOWN;
			}
		}

		@Override
		@JsonValue
		public String toString() {
			return name().toLowerCase();
		}
	}

	public enum ActiveCallState {

		/**
		 * RING and RINGING are separate constants, and this PARKED is a different constant from
		 * ActiveCallType.PARKED, though both are written as "parked".
		 */
		DOWN, RESERVED, OFFHOOK, DIALING, RING, RINGING, UP, BUSY, PARKED, UNKNOWN;

		@Override
		@JsonValue
		public String toString() {
			return name().toLowerCase();
		}

		@JsonCreator
		public static ActiveCallState fromString(String value) {
			try {
				return valueOf(value.toUpperCase());
			} catch (IllegalArgumentException e) {
				return UNKNOWN;
			}
		}
	}

	/**
	 * Exposed as "type" rather than "activeCallType"; renaming this getter changes the JSON
	 * property name.
	 */
	public ActiveCallType getType() {
		return activeCallType;
	}

	public void setType(ActiveCallType activeCallType) {
		this.activeCallType = activeCallType;
	}

	public ActiveCallDirection getDirection() {
		return activeCallDirection;
	}

	public void setDirection(ActiveCallDirection activeCallDirection) {
		this.activeCallDirection = activeCallDirection;
	}

	public ActiveCallState getState() {
		return activeCallState;
	}

	public void setState(ActiveCallState activeCallState) {
		this.activeCallState = activeCallState;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * Exposed as "callTransfer" although the field is named transfer.
	 */
	public CallTransferDTO getCallTransfer() {
		return transfer;
	}

	public void setCallTransfer(CallTransferDTO transfer) {
		this.transfer = transfer;
	}

	public void setMexaNumber(PhoneNumberDTO mexaNumber) {
		this.mexaNumber = mexaNumber;
	}

	public PhoneNumberDTO getMexaNumber() {
		return mexaNumber;
	}

	public void setParkChannelDTO(ParkChannelDTO parkChannelDTO) {
		this.parkChannelDTO = parkChannelDTO;
	}

	public ParkChannelDTO getParkChannelDTO() {
		return parkChannelDTO;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelName() {
		return channelName;
	}
}
