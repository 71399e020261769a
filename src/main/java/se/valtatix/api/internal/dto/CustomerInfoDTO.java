package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Customer information as read and updated through CustomerInfoResource. No caller reads a field of
 * it; the annotation lets Jackson read any body into it and write it back as an empty object
 * instead of failing on a bean without properties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerInfoDTO implements Serializable {
    /**
     * Changing this makes earlier serialized instances unreadable by Java serialization.
     */
    private static final long serialVersionUID = 1L;
}
