/*
 * Groups a queue's extra-message settings: an enable flag, two Integer timings and the sound to
 * use. Every field is a nullable wrapper, so an unset value stays null instead of becoming 0 or
 * false.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing
 * members changes it.
 */
public class QueueExtraMessageDTO implements Serializable {
	private Integer timeBeforeFirstMessage;
	private Integer messageInterval;
	private Boolean enableExtraMessage;
	private SoundDTO extraMessage;

	public Integer getTimeBeforeFirstMessage() {
		return timeBeforeFirstMessage;
	}
	public void setTimeBeforeFirstMessage(Integer timeBeforeFirstMessage) {
		this.timeBeforeFirstMessage = timeBeforeFirstMessage;
	}
	public Integer getMessageInterval() {
		return messageInterval;
	}
	public void setMessageInterval(Integer messageInterval) {
		this.messageInterval = messageInterval;
	}
	public Boolean getEnableExtraMessage() {
		return enableExtraMessage;
	}
	public void setEnableExtraMessage(Boolean enableExtraMessage) {
		this.enableExtraMessage = enableExtraMessage;
	}
	public SoundDTO getExtraMessage() {
		return extraMessage;
	}
	public void setExtraMessage(SoundDTO extraMessage) {
		this.extraMessage = extraMessage;
	}
}
