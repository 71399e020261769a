/*
 * Wraps a LocalDateTime parsed from text so a JAX-RS parameter can be bound through the String
 * constructor or static fromString.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

import javax.ws.rs.BadRequestException;

public class LocalDateTimeDTO implements Serializable {

	private LocalDateTime localDateTime;

	public LocalDateTimeDTO(final String date) {
		try {
			this.localDateTime = LocalDateTime.parse(date);
		} catch (final DateTimeParseException e) {
			// Parse errors become BadRequestException, which JAX-RS answers with HTTP 400 instead
			// of a server error.
			throw new BadRequestException("Invalid date format", e);
		}
	}

	public static LocalDateTimeDTO fromString(final String date) {
		return new LocalDateTimeDTO(date);
	}

	public LocalDateTime getLocalDateTime() {
		return localDateTime;
	}

	@Override
	public String toString() {
		return localDateTime.toString();
	}
}
