/*
 * Typed key for a widget component, pairing an integer id with the type name widgetcomponent.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class WidgetComponentEntityKey extends EntityKey<Integer> implements Serializable {

	private static final String WIDGET_COMPONENT = "widgetcomponent";

	private static final long serialVersionUID = 1L;

	@JsonIgnore
	public WidgetComponentEntityKey(final int widgetComponentId) {
		super(WIDGET_COMPONENT, widgetComponentId);
	}

	/**
	 * Runs assertType with the same constant the constructor stores before extractIdInt reads the
	 * integer id for the new key.
	 */
	public static WidgetComponentEntityKey fromString(final String key) {
		assertType(WIDGET_COMPONENT, key);
		final int widgetComponentId = extractIdInt(key);
		return new WidgetComponentEntityKey(widgetComponentId);
	}
}
