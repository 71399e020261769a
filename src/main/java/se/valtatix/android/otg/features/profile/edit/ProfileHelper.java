package se.valtatix.android.otg.features.profile.edit;

import java.util.List;

import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.ReferDTO;

/**
 * Reads the profiles of the elements that have them (extension, refer, queue), so callers can pass
 * any element without checking its type first.
 */
public class ProfileHelper {

    /**
     * Null for any other type, and when the element has not been fetched with its profiles.
     */
    public static List<ProfileDTO> getProfiles(Object element) {
        // Only these three types have profiles. A new element type with profiles needs a branch
        // here and in getActiveProfile.
        if (element instanceof ExtensionDTO) {
            return ((ExtensionDTO) element).getProfiles();
        } else if (element instanceof ReferDTO) {
            return ((ReferDTO) element).getProfiles();
        } else if (element instanceof QueueDTO) {
            return ((QueueDTO) element).getProfiles();
        }
        // This returns null, not an empty list, so callers must check for it.
        return null;
    }

    /**
     * The element's own active profile; null for any other type or when none is set, in which case
     * callers look for the profile flagged active in getProfiles.
     */
    public static ProfileDTO getActiveProfile(Object element) {
        if (element instanceof ExtensionDTO) {
            return ((ExtensionDTO) element).getActiveProfile();
        } else if (element instanceof ReferDTO) {
            return ((ReferDTO) element).getActiveProfile();
        } else if (element instanceof QueueDTO) {
            return ((QueueDTO) element).getActiveProfile();
        }
        return null;
    }
}
