/*
 * Unchecked exception naming the rejected month and wrapping its cause, e.g. "Month 13 is out of
 * bounds".
 */
package se.valtatix.commons.exceptions;

public class MonthOutOfBoundsException extends RuntimeException {
	
	private static final long serialVersionUID = -4486937556576237138L;
	
	public MonthOutOfBoundsException(int month, Exception previous) {
		super("Month " + month + " is out of bounds", previous);
	}
}
