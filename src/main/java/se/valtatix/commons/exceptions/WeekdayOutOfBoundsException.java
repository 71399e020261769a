/*
 * Unchecked exception naming the rejected week day and wrapping its cause, e.g. "Week day 8 is out
 * of bounds".
 */
package se.valtatix.commons.exceptions;

public class WeekdayOutOfBoundsException extends RuntimeException {

	private static final long serialVersionUID = -1595958732640985565L;
	
	public WeekdayOutOfBoundsException(int weekDay, Exception previous) {
		super("Week day " + weekDay + " is out of bounds", previous);
	}
}
