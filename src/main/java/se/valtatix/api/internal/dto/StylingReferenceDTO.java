/*
 * JSON for these objects carries a stylingType property; the value "chatuser" makes Jackson build
 * a ChatUserMentionDTO.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonSubTypes({
		@JsonSubTypes.Type(value = ChatUserMentionDTO.class, name = "chatuser"), })
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "stylingType")
public interface StylingReferenceDTO {

}
