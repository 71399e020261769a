/*
 * Contract for types that expose one attachment through a matched getter and setter.
 */
package se.valtatix.api.internal.dto;

public interface HasAttachment {
    AttachmentDTO getAttachment();

    void setAttachment(AttachmentDTO attachment);
}
