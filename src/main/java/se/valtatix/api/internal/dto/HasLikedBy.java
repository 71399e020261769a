/*
 * Contract for types that carry a likedBy list of chat users.
 */
package se.valtatix.api.internal.dto;

import java.util.List;

public interface HasLikedBy {
    List<ChatUserDTO> getLikedBy();

    void setLikedBy(List<ChatUserDTO> likedBy);
}
