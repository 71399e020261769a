/*
 * Lists room kinds, each with lowercase JSON text that toString writes and fromString reads.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum RoomType {
    SESSION("session"),
    ROOM("room"),
    PUBLIC("public"),
    EXTERNAL("external"),
    UNKNOWN("unknown");

    private final String text;

    private RoomType(final String text) {
        this.text = text;
    }

    @JsonCreator
    public static RoomType fromString(String text) {
        // Compares exactly and case-sensitively: "room" gives ROOM, but "Room" or "unknown" give
        // UNKNOWN, and a null text throws NullPointerException at the first equals.
        return text.equals("public") ? RoomType.PUBLIC :
               text.equals("room") ? RoomType.ROOM :
               text.equals("session") ? RoomType.SESSION :
               text.equals("external") ? RoomType.EXTERNAL :
               RoomType.UNKNOWN;
    }

    @JsonValue
    public String toString() {
        return text;
    }
}
