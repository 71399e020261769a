/*
 * Unchecked exception for translation failures, carrying only a message and no cause.
 */
package se.valtatix.commons.exceptions;

public class TranslationException extends RuntimeException{

	private static final long serialVersionUID = 2269217457979643839L;

	public TranslationException(String message) {
		super(message);
	}

}
