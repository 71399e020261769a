/*
 * Carries a customer's widget settings between layers: the owning customer key, a CORS URL,
 * colour, script tag, on/off flag, placement, language and the list of component DTOs it shows.
 * Placement and language are enums that Jackson writes as their lower-case text through @JsonValue
 * and reads back through the lenient @JsonCreator lookups, so unknown input never fails but falls
 * back to a default. Accessors store and return values as given, with no copying or validation.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.net.URL;
import java.util.List;

import se.valtatix.api.internal.entity.CustomerEntityKey;
import se.valtatix.api.internal.entity.CustomerWidgetEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class InternalCustomerWidgetDTO extends IdentifiableEntity<CustomerWidgetEntityKey> implements Serializable {

	/**
	 * CENTERED is deprecated but still round-trips as "centered".
	 */
	public enum CustomerWidgetPlacement {
		LEFT("left"),
		RIGHT("right"),
		@Deprecated
		CENTERED("centered");

		private final String text;

		CustomerWidgetPlacement(final String text) {
			this.text = text;
		}

		@JsonValue
		@Override
		public String toString() {
			return text;
		}

		/**
		 * Case-sensitive match on the text; anything else, null included, yields RIGHT, e.g.
		 * "Left" or "top" both become RIGHT.
		 */
		@JsonCreator
		public static CustomerWidgetPlacement fromString(final String text) {
			for (final CustomerWidgetPlacement placement : values()) {
				if (placement.text.equals(text)) {
					return placement;
				}
			}
			return RIGHT;
		}
	}

	public enum CustomerWidgetLanguage {
		DK("dk"),
		EN("en"),
		SV("sv"),
		NO("no"),
		FI("fi");

		private final String language;

		CustomerWidgetLanguage(final String language) {
			this.language = language;
		}

		@JsonValue
		@Override
		public String toString() {
			return language;
		}

		/**
		 * Same lookup as placement, but the fallback is EN: "SV" in upper case or null gives EN,
		 * while "sv" gives SV.
		 */
		@JsonCreator
		public static CustomerWidgetLanguage fromString(final String language) {
			for (final CustomerWidgetLanguage customerWidgetLanguage : values()) {
				if (customerWidgetLanguage.language.equals(language)) {
					return customerWidgetLanguage;
				}
			}
			return EN;
		}
	}

	private static final long serialVersionUID = 1l;

	private CustomerEntityKey customerKey;
	private URL corsUrl;
	private List<InternalWidgetComponentDTO> widgetComponents;
	private String baseColor;
	/**
	 * A Boolean, so it can be null when the flag was never sent, apart from true and false.
	 */
	private Boolean enableCustomerWidget;
	private String scriptTag;
	private CustomerWidgetPlacement placement;
	private CustomerWidgetLanguage language;

	public CustomerEntityKey getCustomerKey() {
		return customerKey;
	}

	public void setCustomerKey(final CustomerEntityKey customerKey) {
		this.customerKey = customerKey;
	}

	public URL getCorsUrl() {
		return corsUrl;
	}

	public void setCorsUrl(final URL corsUrl) {
		this.corsUrl = corsUrl;
	}

	/**
	 * Returns the stored list itself, not a copy, so caller changes affect this DTO.
	 */
	public List<InternalWidgetComponentDTO> getWidgetComponents() {
		return widgetComponents;
	}

	public void setWidgetComponents(final List<InternalWidgetComponentDTO> widgetComponents) {
		this.widgetComponents = widgetComponents;
	}

	public String getBaseColor() {
		return baseColor;
	}

	public void setBaseColor(final String baseColor) {
		this.baseColor = baseColor;
	}

	public Boolean getEnableCustomerWidget() {
		return enableCustomerWidget;
	}

	public void setEnableCustomerWidget(final Boolean enableCustomerWidget) {
		this.enableCustomerWidget = enableCustomerWidget;
	}

	public String getScriptTag() {
		return scriptTag;
	}

	public void setScriptTag(final String scriptTag) {
		this.scriptTag = scriptTag;
	}

	public CustomerWidgetPlacement getPlacement() {
		return placement;
	}

	public void setPlacement(final CustomerWidgetPlacement placement) {
		this.placement = placement;
	}

	public void setLanguage(final CustomerWidgetLanguage language) {
		this.language = language;
	}

	public CustomerWidgetLanguage getLanguage() {
		return language;
	}
}
