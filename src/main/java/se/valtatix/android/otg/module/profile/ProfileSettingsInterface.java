/*
 * Pairs a presenter contract, which subscribes and saves a profile with an active-until date for
 * an entity key, with a view that shows one profile.
 */
package se.valtatix.android.otg.module.profile;

import java.util.Date;

import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.entity.EntityKey;

public interface ProfileSettingsInterface {

    interface Presenter {
        void subscribe();
        void updateProfile(EntityKey entityLID, ProfileDTO profileDTO, Date activeUntil);
    }

    interface View {
        void setActiveElement(ProfileDTO profileDTO);
    }
}
