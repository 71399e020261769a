package se.valtatix.api.internal.dto;

import java.io.Serializable;

/**
 * Contact field of the "StringContactsDTO" subtype.
 */
public class StringContactFieldDTO extends ContactFieldDTO implements Serializable {
}
