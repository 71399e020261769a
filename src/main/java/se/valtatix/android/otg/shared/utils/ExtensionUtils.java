package se.valtatix.android.otg.shared.utils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.settings.UserSettings;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.api.internal.dto.ExtensionDTO;

public class ExtensionUtils {
	/**
	 * Checks if the given extension has sip info or not
	 */
	public static boolean hasSIPInfo(final ExtensionDTO extensionDTO) {
		boolean ret = false;
		if (extensionDTO != null) {
			ret = (extensionDTO.getSipInfo() != null);
		}
		return ret;
	}

	/* Returns the extensions that have a chat user key */
	public static List<ExtensionDTO> getAllChatUsers(final List<ExtensionDTO> input) {
		List<ExtensionDTO> ret = new LinkedList<ExtensionDTO>();
		if (input != null) {
			for (ExtensionDTO ext : input) {
				// A null element in input throws NullPointerException.
				if (ext.getChatUserKey() != null)
					ret.add(ext);
			}
		}
		return ret;
	}

	/**
	 * Sort list with the correct sort method, default is first name. Sort method can be changed i user settings
	 */
	public static List<ExtensionDTO> sortExtensions(final List<ExtensionDTO> list) {
		// Falls back to first name for any setting that is neither EXTENSION nor LASTNAME,
		// including null.
		UserSettings.ColleagueSortMethod sortMethod = ValtatixApplication.getUserSettings().getColleagueSortMethod(ValtatixApplication.getLoggedInKey());

		if (sortMethod == UserSettings.ColleagueSortMethod.EXTENSION)
			Collections.sort(list, Comparators.SortMode.EXTENSION_NUMBER.getComparator());
		else if (sortMethod == UserSettings.ColleagueSortMethod.LASTNAME)
			Collections.sort(list, Comparators.SortMode.EXTENSION_LASTNAME.getComparator());
		else
			Collections.sort(list, Comparators.SortMode.EXTENSION_FIRSTNAME.getComparator());

		// Sorts in place and returns the same list; the list must be mutable.
		return list;
	}

	/**
	 * A missing logged-in extension or a null admin flag counts as not admin.
	 */
	public static boolean isAdmin() {
		if (ValtatixApplication.getLoggedInExtension() == null || ValtatixApplication.getLoggedInExtension().getAdmin() == null)
			return false;

		return ValtatixApplication.getLoggedInExtension().getAdmin();
	}
}
