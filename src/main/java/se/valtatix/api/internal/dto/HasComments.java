/*
 * Contract for types that carry a list of chat comments to read and replace.
 */
package se.valtatix.api.internal.dto;

import java.util.List;

public interface HasComments {
    List<ChatCommentDTO> getChatComments();

    void setChatComments(List<ChatCommentDTO> chatComments);
}
