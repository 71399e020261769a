/*
 * Sorts contacts in place by the logged-in user's colleague sort setting and returns the same
 * list. EXTENSION sorts by contact number, LASTNAME by last name, and any other setting, including
 * null, by first name.
 */
package se.valtatix.android.otg.shared.utils;

import java.util.Collections;
import java.util.List;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.settings.UserSettings;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.api.internal.dto.ContactDTO;

public class ContactUtils {

	public static List<ContactDTO> sortContacts(List<ContactDTO> contacts) {
		UserSettings.ColleagueSortMethod sortMethod = ValtatixApplication.getUserSettings().getColleagueSortMethod(ValtatixApplication.getLoggedInKey());
		if(sortMethod == UserSettings.ColleagueSortMethod.EXTENSION) {
			Collections.sort(contacts, Comparators.SortMode.CONTACT_NUMBER.getComparator());
		} else if(sortMethod == UserSettings.ColleagueSortMethod.LASTNAME) {
			Collections.sort(contacts, Comparators.SortMode.CONTACT_LASTNAME.getComparator());
		} else {
			Collections.sort(contacts, Comparators.SortMode.CONTACT_FIRSTNAME.getComparator());
		}
		return contacts;
	}
}
