/*
 * A contact item that also keeps the FavoriteDTO it came from and exposes that favorite's type.
 */
package se.valtatix.android.otg.features.colleague;

import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.FavoriteDTO;

public class Favorite extends ContactItem {
    FavoriteDTO favoriteDTO;

    public FavoriteDTO getFavorite() {
        return favoriteDTO;
    }

    public Favorite(FavoriteDTO favorite, ContactDTO contact) {
        super(contact);
        this.favoriteDTO = favorite;
    }

    public FavoriteDTO.FavoriteDTOType getType() {
        return this.favoriteDTO.getType();
    }

    /**
     * Favorites never show a department, even when the contact has one.
     */
    public String getDepartment() {
        return null;
    }
}
