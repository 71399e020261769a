/*
 * Holds a queue's position-announcement settings: an enable flag, a delay before the first
 * announcement, a repeat interval, and flags for announcing the position, two sounds and wait-time
 * announcements. Every field is a nullable wrapper, so an unset value is null instead of false or
 * 0, and anything that reads it has to handle that null.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * field changes it and breaks reading older serialized data.
 */
public class QueuePositionAnnounceDTO implements Serializable {

	/**
	 * Both this flag and enableWaitTimeAnnounce are stored independently; nothing here makes one
	 * depend on the other.
	 */
	private Boolean enablePositionAnnounce;
	private Integer timeBeforeFirstAnnounce;
	private Integer announceInterval;
	private Boolean announcePosition;
	private Boolean callIsWaitingSound;
	private Boolean thanksForWaitingSound;
	private Boolean enableWaitTimeAnnounce;

	public Boolean getEnablePositionAnnounce() {
		return enablePositionAnnounce;
	}
	public void setEnablePositionAnnounce(Boolean enablePositionAnnounce) {
		this.enablePositionAnnounce = enablePositionAnnounce;
	}
	public Integer getTimeBeforeFirstAnnounce() {
		return timeBeforeFirstAnnounce;
	}
	public void setTimeBeforeFirstAnnounce(Integer timeBeforeFirstAnnounce) {
		this.timeBeforeFirstAnnounce = timeBeforeFirstAnnounce;
	}
	public Integer getAnnounceInterval() {
		return announceInterval;
	}
	public void setAnnounceInterval(Integer announceInterval) {
		this.announceInterval = announceInterval;
	}
	public Boolean getAnnouncePosition() {
		return announcePosition;
	}
	public void setAnnouncePosition(Boolean announcePosition) {
		this.announcePosition = announcePosition;
	}
	public Boolean getCallIsWaitingSound() {
		return callIsWaitingSound;
	}
	public void setCallIsWaitingSound(Boolean callIsWaitingSound) {
		this.callIsWaitingSound = callIsWaitingSound;
	}
	public Boolean getThanksForWaitingSound() {
		return thanksForWaitingSound;
	}
	public void setThanksForWaitingSound(Boolean thanksForWaitingSound) {
		this.thanksForWaitingSound = thanksForWaitingSound;
	}
	public void setEnableWaitTimeAnnounce(Boolean enableWaitTimeAnnounce) {
		this.enableWaitTimeAnnounce = enableWaitTimeAnnounce;
	}
	public Boolean getEnableWaitTimeAnnounce() {
		return enableWaitTimeAnnounce;
	}
}
