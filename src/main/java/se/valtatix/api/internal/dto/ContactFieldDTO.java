/*
 * Base class for a labelled contact field with a type and an editable flag. When reading JSON,
 * Jackson picks the concrete subclass from the DTOSubtype property, and it writes that property on
 * output.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

@JsonSubTypes({
        // The name "StringContactsDTO" in DTOSubtype selects StringContactFieldDTO, and
        // "NumberContactsDTO" selects NumberContactFieldDTO.
        @JsonSubTypes.Type(value = StringContactFieldDTO.class, name = "StringContactsDTO"),
        @JsonSubTypes.Type(value = NumberContactFieldDTO.class, name = "NumberContactsDTO")
})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "DTOSubtype")
public class ContactFieldDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum FieldType {
        BASIC_STRING("BASIC_STRING"), EMAIL("EMAIL"), NUMBER("NUMBER"), UNKNOWN("UNKNOWN");

        private final String str;

        private FieldType( String str ) {
            this.str = str;
        }

        @JsonCreator
        public static FieldType fromString( String string ) {
            try {
                // Exact-case lookup by constant name: "EMAIL" gives EMAIL, while "email" or any
                // unlisted text gives UNKNOWN; null throws NullPointerException from valueOf.
                return FieldType.valueOf( string );
            } catch( IllegalArgumentException ex ) {
                return FieldType.UNKNOWN;
            }
        }

        @JsonValue
        @Override
        public String toString() {
            return str;
        }
    }

	// Package-private fields, so other classes in this package can read them directly.
	FieldType fieldType;
    Boolean editable;
    String label;

	public FieldType getFieldType() {
		return fieldType;
	}

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

    public Boolean  getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
