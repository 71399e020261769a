/*
 * Reads twelve settings for one extension key as a list and compares lists: values() gathers every
 * getter, write() calls every setter, and written() lists what write() stored. The first test
 * checks fresh SharedPreferences and SQLite handlers against each other, then writes through each
 * and reads with new handlers; the second writes the preferences, migrates them and reads the
 * database.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.support.v4.util.Pair;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import se.valtatix.android.otg.features.settings.SQLiteUserSettingsHandler;
import se.valtatix.android.otg.features.settings.UserSettings;
import se.valtatix.android.otg.features.settings.UserSettingsSharedPreferencesHandler;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

/**
 * The user settings stores: what is written is read back by a new handler (as after a restart of
 * the app), both stores give the same defaults, and the start-up migration copies every setting
 * from the preferences into the database.
 */
public class UserSettingsStoreTest extends AppTestBase {
    private static final ExtensionEntityKey KEY = ExtensionEntityKey.fromString("extension-101");
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void bothStoresKeepWhatIsWrittenAndStartFromTheSameDefaults() {
        assertEquals(values(new UserSettingsSharedPreferencesHandler(mContext)), values(new SQLiteUserSettingsHandler(mContext)));
        // Captured before any write; the last assertion needs written() to differ from these
        // defaults in at least one entry, otherwise the read-back checks could pass with nothing
        // written.
        List<Object> defaults = values(new SQLiteUserSettingsHandler(mContext));

        write(new UserSettingsSharedPreferencesHandler(mContext));
        write(new SQLiteUserSettingsHandler(mContext));
        // Each read uses a handler made after the write, so the values must come from the store
        // itself.
        assertEquals(written(), values(new UserSettingsSharedPreferencesHandler(mContext)));
        assertEquals(written(), values(new SQLiteUserSettingsHandler(mContext)));
        assertNotEquals(defaults, written());
    }

    @Test
    public void migrationCopiesThePreferencesIntoTheDatabase() {
        UserSettings preferences = new UserSettingsSharedPreferencesHandler(mContext);
        write(preferences);
        UserSettings database = new SQLiteUserSettingsHandler(mContext);
        // The preferences are the source and the database the target.
        UserSettings.migrateSettings(KEY, preferences, database);
        assertEquals(written(), values(database));
    }

    private static void write(UserSettings settings) {
        settings.setCallMethod(KEY, UserSettings.CallMethod.SOFTPHONE);
        settings.setShareLocation(KEY, true);
        settings.setGroupColleagues(KEY, false);
        settings.setSoundAndVibration(KEY, false);
        settings.setCollapsedGroups(KEY, Set.of("Sales", "Support"));
        // The stars and the trailing space are part of the value: written() expects the string
        // unchanged, so neither store may trim it.
        settings.setHiddenGroups(KEY, "*Sales* ");
        settings.setSaveToTelephoneBook(KEY, EnumSet.of(UserSettings.SaveToTelephoneBook.BOUND, UserSettings.SaveToTelephoneBook.SHARED));
        settings.setShowExternalContacts(KEY, true);
        settings.setParOption(KEY, UserSettings.ParLookUp.ONE_WEEK);
        settings.setColleagueSortMethod(KEY, UserSettings.ColleagueSortMethod.LASTNAME);
        settings.setCallControlButtonsEnabled(KEY, true);
        // Pair compares by its elements, so a position read back as a new Pair(10, 20) still
        // equals this one.
        settings.setCallControlButtonsPosition(KEY, new Pair<>(10, 20));
    }

    private static List<Object> written() {
        // The order must match values() entry for entry, as the lists are compared element by
        // element; Set.of and EnumSet compare as sets, so a store may return any Set with the same
        // elements.
        return Arrays.asList(UserSettings.CallMethod.SOFTPHONE, true, false, false, Set.of("Sales", "Support"), "*Sales* ",
                EnumSet.of(UserSettings.SaveToTelephoneBook.BOUND, UserSettings.SaveToTelephoneBook.SHARED), true,
                UserSettings.ParLookUp.ONE_WEEK, UserSettings.ColleagueSortMethod.LASTNAME, true, new Pair<>(10, 20));
    }

    private static List<Object> values(UserSettings settings) {
        return Arrays.asList(settings.getCallMethod(KEY), settings.getShareLocation(KEY), settings.getGroupColleagues(KEY),
                settings.getSoundAndVibration(KEY), settings.getCollapsedGroups(KEY), settings.getHiddenGroups(KEY),
                settings.getSaveToTelephoneBook(KEY), settings.getShowExternalContacts(KEY), settings.getParOption(KEY),
                settings.getColleagueSortMethod(KEY), settings.getCallControlButtonsEnabled(KEY),
                settings.getCallControlButtonsPosition(KEY));
    }
}
