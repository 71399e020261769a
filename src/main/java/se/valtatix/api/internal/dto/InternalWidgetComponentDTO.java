/*
 * Describes one component of a customer widget as a flat, serializable bag of settings: a
 * free-text componentType, email and alias strings, display flags, and keys for an account, a
 * channel and agent extensions. Three nested enums each hold a lower-case wire text that Jackson
 * writes via @JsonValue and parses via @JsonCreator; every lookup is an exact, case-sensitive text
 * match that falls back to a fixed default instead of failing. Which fields matter for which
 * componentType is not enforced here; every setter accepts any value, null included.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.List;

import se.valtatix.api.internal.entity.ChannelEntityKey;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.WidgetComponentEntityKey;

public class InternalWidgetComponentDTO extends IdentifiableEntity<WidgetComponentEntityKey>
		implements Serializable {

	public enum WidgetComponentQueueInfo {
		IN_QUEUE("inqueue"),
		ESTIMATED_WAIT_TIME("estimatedwaittime");

		/**
		 * The wire text for each constant; toString returns it, so logging and JSON show the same
		 * value.
		 */
		private final String text;

		WidgetComponentQueueInfo(final String text) {
			this.text = text;
		}

		@JsonValue
		@Override
		public String toString() {
			return text;
		}

		/**
		 * Unmatched or null input becomes IN_QUEUE: "estimatedwaittime" gives ESTIMATED_WAIT_TIME,
		 * but "estimatedWaitTime" gives IN_QUEUE.
		 */
		@JsonCreator
		public static WidgetComponentQueueInfo fromString(final String string) {
			for (final WidgetComponentQueueInfo queueInfo : values()) {
				if (queueInfo.text.equals(string)) {
					return queueInfo;
				}
			}
			return IN_QUEUE;
		}
	}

	/**
	 * DONT_SHOW is reached only by sending "dont_show" exactly; unknown text defaults to WORKDAY,
	 * not to DONT_SHOW.
	 */
	public enum EmailWidgetComponentResponseTime {
		ONE_HOUR("one_hour"),
		FEW_HOURS("few_hours"),
		TWENTYFOUR_HOURS("twentyfour_hours"),
		WORKDAY("workday"),
		DONT_SHOW("dont_show");

		private final String text;

		EmailWidgetComponentResponseTime(final String text) {
			this.text = text;
		}

		@JsonValue
		@Override
		public String toString() {
			return text;
		}

		@JsonCreator
		public static EmailWidgetComponentResponseTime fromString(final String string) {
			for (final EmailWidgetComponentResponseTime responseTime : values()) {
				if (responseTime.text.equals(string)) {
					return responseTime;
				}
			}
			return WORKDAY;
		}
	}

	public enum NumberFormat {
		INTERNATIONAL("international"),
		NATIONAL("national");

		private final String text;

		NumberFormat(final String text) {
			this.text = text;
		}

		@JsonValue
		@Override
		public String toString() {
			return text;
		}

		/**
		 * Defaults to NATIONAL, so "INTERNATIONAL" in upper case or null is read as NATIONAL.
		 */
		@JsonCreator
		public static NumberFormat fromString(final String string) {
			for (final NumberFormat format : values()) {
				if (format.text.equals(string)) {
					return format;
				}
			}
			return NATIONAL;
		}
	}

	private static final long serialVersionUID = 1l;

	/**
	 * A plain String, not an enum, so any value passes through unchecked.
	 */
	private String componentType;
	private String email;
	/**
	 * The Boolean flags here are objects, so each may be null as well as true or false; code
	 * unboxing them must handle null.
	 */
	private Boolean onHookWaitIsAllowed;
	private EmailWidgetComponentResponseTime responseTime;
	private NumberFormat numberFormat;
	/**
	 * The getter hands back this same list instance, so edits by a caller change the DTO.
	 */
	private List<ExtensionEntityKey> agentExtensionKeys;
	private String alias;
	private WidgetComponentQueueInfo queueInfo;
	/**
	 * Typed as the generic EntityKey<Integer>, unlike the other keys, which use their own key
	 * classes.
	 */
	private EntityKey<Integer> accountEntityKey;
	private Boolean showNumber;
	private Boolean showOpeningHours;
	private ChannelEntityKey channelEntityKey;

	public void setShowOpeningHours(Boolean showOpeningHours) {
		this.showOpeningHours = showOpeningHours;
	}

	public Boolean getShowOpeningHours() {
		return showOpeningHours;
	}

	public void setShowNumber(Boolean showNumber) {
		this.showNumber = showNumber;
	}

	public Boolean getShowNumber() {
		return showNumber;
	}

	public EntityKey<Integer> getAccountEntityKey() {
		return accountEntityKey;
	}

	public void setAccountEntityKey(EntityKey<Integer> accountEntityKey) {
		this.accountEntityKey = accountEntityKey;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}

	public void setQueueInfo(WidgetComponentQueueInfo queueInfo) {
		this.queueInfo = queueInfo;
	}

	public WidgetComponentQueueInfo getQueueInfo() {
		return queueInfo;
	}

	public String getComponentType() {
		return componentType;
	}

	public void setComponentType(final String componentType) {
		this.componentType = componentType;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public Boolean getOnHookWaitIsAllowed() {
		return onHookWaitIsAllowed;
	}

	public void setOnHookWaitIsAllowed(final Boolean onHookWaitIsAllowed) {
		this.onHookWaitIsAllowed = onHookWaitIsAllowed;
	}

	public EmailWidgetComponentResponseTime getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(final EmailWidgetComponentResponseTime responseTime) {
		this.responseTime = responseTime;
	}

	public void setNumberFormat(final NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
	}

	public NumberFormat getNumberFormat() {
		return numberFormat;
	}

	public List<ExtensionEntityKey> getAgentExtensionKeys() {
		return agentExtensionKeys;
	}

	public void setAgentExtensionKeys(final List<ExtensionEntityKey> agentExtensionKeys) {
		this.agentExtensionKeys = agentExtensionKeys;
	}

	public ChannelEntityKey getChannelEntityKey() {
		return channelEntityKey;
	}

	public void setChannelEntityKey(final ChannelEntityKey channelEntityKey) {
		this.channelEntityKey = channelEntityKey;
	}
}
