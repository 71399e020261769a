/*
 * Holds one favorite entry that points to an extension or a contact, with type naming the kind.
 * Both references start null, and nothing here ties type to which of them is filled.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

import se.valtatix.api.internal.entity.FavoriteEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class FavoriteDTO extends IdentifiableEntity<FavoriteEntityKey> implements Serializable {
    private static final long serialVersionUID = 1L;

    private FavoriteDTOType type;
    private ExtensionDTO extension = null;
    private ContactDTO contact = null;

    public ExtensionDTO getExtension() {
        return extension;
    }

    public void setExtension(ExtensionDTO extension) {
        this.extension = extension;
    }

    public ContactDTO getContact() {
        return contact;
    }

    public void setContact(ContactDTO contact) {
        this.contact = contact;
    }

    public FavoriteDTOType getType() {
        return type;
    }

    public void setType(FavoriteDTOType type) {
        this.type = type;
    }

    public enum FavoriteDTOType {
        extension("extension"),
        contact("contact"),
        unknown("unknown");

        private final String str;


        FavoriteDTOType(String str) {
            this.str = str;
        }

        /**
         * Looks up the exact constant name, which here equals the wire text, so contact yields
         * contact, but Contact or an unlisted string yields unknown. A null name does not become
         * unknown, because valueOf raises NullPointerException for it, not
         * IllegalArgumentException.
         */
        @JsonCreator
        public static FavoriteDTOType fromString(String name) {
            try {
                return FavoriteDTOType.valueOf(name);
            } catch (IllegalArgumentException e) {
                return unknown;
            }
        }

        @JsonValue
        @Override
        public String toString() {
            return str;
        }
    }
}
