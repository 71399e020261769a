/*
 * Keeps per-extension user settings in one SQLite table keyed by extension key and setting name,
 * turning every value into text on write and parsing it back on read. Every setter ends in put,
 * which overwrites the row through REPLACE on the composite primary key, or deletes it when given
 * null. Every getter goes through get, which returns the stored text or the default it was handed.
 * Set-valued settings are written as a JSON array and read back through getStrings. The table is
 * created by the helper the first time a database is opened.
 */
package se.valtatix.android.otg.features.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.Pair;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.api.internal.entity.ExtensionEntityKey;

/**
 * Keeps the user settings in an SQLite table, one row per extension and setting key, so that every
 * process of the app (the UI and the push service) reads the same values. Each value is stored as
 * text; a missing row gives the same default as UserSettingsSharedPreferencesHandler.
 */
public class SQLiteUserSettingsHandler extends UserSettings {
    private static final Logger LOG = LoggerFactory.getLogger(SQLiteUserSettingsHandler.class);

    private static final String DATABASE_NAME = "user_settings.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "user_settings";
    private static final String COLUMN_EXTENSION = "extension";
    private static final String COLUMN_KEY = "setting";
    private static final String COLUMN_VALUE = "value";
    /**
     * The two placeholders are bound in order to the extension key and then the setting name. put
     * and get share this clause, so a delete and a lookup address exactly the row the primary key
     * identifies.
     */
    private static final String SELECTION = COLUMN_EXTENSION + "=? AND " + COLUMN_KEY + "=?";

    /**
     * Opened on demand; each operation asks the helper for a readable or writable database instead
     * of holding one open.
     */
    private final SQLiteOpenHelper mHelper;

    public SQLiteUserSettingsHandler(Context context) {
        mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The composite primary key is what lets insertWithOnConflict with
                // CONFLICT_REPLACE overwrite a setting instead of adding a second row. The value
                // column may be NULL, but put deletes the row instead of writing a null value.
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_EXTENSION + " TEXT NOT NULL, "
                        + COLUMN_KEY + " TEXT NOT NULL, " + COLUMN_VALUE + " TEXT, "
                        + "PRIMARY KEY (" + COLUMN_EXTENSION + ", " + COLUMN_KEY + "))");
            }

            // Raising DATABASE_VERSION runs this with the old table still in place, so a schema
            // change needs its migration written here.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only version 1 exists.
            }
        };
    }

    /**
     * Replaces the stored value; a null value removes the row, so the getter gives its default.
     */
    private void put(ExtensionEntityKey extensionId, String key, Object value) {
        // The first call may open or create the database file, which runs onCreate before any
        // write.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (value == null) {
            db.delete(TABLE, SELECTION, new String[]{extensionId.getKey(), key});
        } else {
            ContentValues values = new ContentValues();
            values.put(COLUMN_EXTENSION, extensionId.getKey());
            values.put(COLUMN_KEY, key);
            // toString gives the stored form: a Boolean becomes "true" or "false", a Long becomes
            // its digits, and a JSONArray becomes JSON text such as ["a","b"].
            values.put(COLUMN_VALUE, value.toString());
            // REPLACE removes the conflicting row first, so writing true and then false leaves a
            // single row holding "false".
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * The primary key allows at most one matching row, so only the first row is read. Since put
     * never stores null, a missing row is the only unset case and gets the default.
     */
    private String get(ExtensionEntityKey extensionId, String key, String defaultValue) {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{COLUMN_VALUE}, SELECTION,
                new String[]{extensionId.getKey(), key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : defaultValue;
        } finally {
            // Closing in finally releases the cursor even when reading the value throws.
            cursor.close();
        }
    }

    /**
     * Never returns null: a missing row gives an empty set. Text that is not a JSON array is
     * logged and also gives an empty set. Items added before a failing element stay in the result.
     * Example: ["g1","g2","g1"] gives {"g1","g2"}.
     */
    private Set<String> getStrings(ExtensionEntityKey extensionId, String key) {
        Set<String> result = new HashSet<>();
        String stored = get(extensionId, key, null);
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    result.add(array.getString(i));
                }
            } catch (JSONException e) {
                LOG.error("Setting '" + key + "' does not hold a list", e);
            }
        }
        return result;
    }

    @Override
    public void setCallMethod(ExtensionEntityKey extensionId, CallMethod callMethod) {
        // A null method removes the row, so getCallMethod falls back to CALL_METHOD_ASK.
        put(extensionId, PREFERENCE_KEY_CALL_SETTINGS, callMethod != null ? callMethod.getOptionId() : null);
    }

    @Override
    public CallMethod getCallMethod(ExtensionEntityKey extensionId) {
        return CallMethod.fromOption(get(extensionId, PREFERENCE_KEY_CALL_SETTINGS, CALL_METHOD_ASK));
    }

    @Override
    public void setShareLocation(ExtensionEntityKey extensionId, Boolean value) {
        // A null Boolean deletes the row, so getShareLocation reads "false" again.
        put(extensionId, PREFERENCE_KEY_POSITIONING, value);
    }

    @Override
    public boolean getShareLocation(ExtensionEntityKey extensionId) {
        // parseBoolean is true only for "true" in any letter case; any other stored text reads as
        // false.
        return Boolean.parseBoolean(get(extensionId, PREFERENCE_KEY_POSITIONING, "false"));
    }

    @Override
    public void setGroupColleagues(ExtensionEntityKey extensionId, boolean value) {
        put(extensionId, PREFERENCE_KEY_GROUP_COLLEAGUES, value);
    }

    @Override
    public boolean getGroupColleagues(ExtensionEntityKey extensionId) {
        // The default is "true", so grouping stays on until it is stored as false.
        return Boolean.parseBoolean(get(extensionId, PREFERENCE_KEY_GROUP_COLLEAGUES, "true"));
    }

    @Override
    public void setSoundAndVibration(ExtensionEntityKey extensionId, boolean useSounds) {
        put(extensionId, PREFERENCE_KEY_NOTIFICATION_ALERT, useSounds);
    }

    @Override
    public boolean getSoundAndVibration(ExtensionEntityKey extensionId) {
        return Boolean.parseBoolean(get(extensionId, PREFERENCE_KEY_NOTIFICATION_ALERT, "true"));
    }

    @Override
    public void setCollapsedGroups(ExtensionEntityKey extensionId, Set<String> collapsedGroupIds) {
        // The set is written as JSON text in its iteration order, e.g. {"a","b"} may be stored as
        // ["b","a"]; getCollapsedGroups reads it back as a set, so order does not matter.
        put(extensionId, PREFERENCE_KEY_COLLAPSED_GROUPS, collapsedGroupIds != null ? new JSONArray(collapsedGroupIds) : null);
    }

    @Override
    public Set<String> getCollapsedGroups(ExtensionEntityKey extensionId) {
        return getStrings(extensionId, PREFERENCE_KEY_COLLAPSED_GROUPS);
    }

    @Override
    public void setHiddenGroups(ExtensionEntityKey extensionId, String hiddenGroupIds) {
        put(extensionId, PREFERENCE_KEY_HIDDEN_GROUPS, hiddenGroupIds);
    }

    @Override
    public String getHiddenGroups(ExtensionEntityKey extensionId) {
        // The caller's string is stored as is, not as JSON. An unset value reads as the empty
        // string.
        return get(extensionId, PREFERENCE_KEY_HIDDEN_GROUPS, "");
    }

    /**
     * Stored as the option ids, like the SharedPreferences handler.
     */
    @Override
    public void setSaveToTelephoneBook(ExtensionEntityKey extensionId, Set<SaveToTelephoneBook> toSave) {
        // A null set leaves ids null, which deletes the row. An empty set is stored as "[]" and
        // reads back as an empty set.
        JSONArray ids = null;
        if (toSave != null) {
            ids = new JSONArray();
            for (SaveToTelephoneBook option : toSave) {
                ids.put(option.getOptionId());
            }
        }
        put(extensionId, PREFERENCE_KEY_SYNC_EXTERNAL_CONTACT_TYPES_SET, ids);
    }

    @Override
    public Set<SaveToTelephoneBook> getSaveToTelephoneBook(ExtensionEntityKey extensionId) {
        Set<SaveToTelephoneBook> result = new HashSet<>();
        // Each stored id is mapped back through fromOption; equal results collapse into one entry
        // of the set.
        for (String id : getStrings(extensionId, PREFERENCE_KEY_SYNC_EXTERNAL_CONTACT_TYPES_SET)) {
            result.add(SaveToTelephoneBook.fromOption(id));
        }
        return result;
    }

    @Override
    public void setShowExternalContacts(ExtensionEntityKey extensionId, boolean value) {
        put(extensionId, PREFERENCE_KEY_SHOW_EXTERNAL_CONTACTS, value);
    }

    @Override
    public boolean getShowExternalContacts(ExtensionEntityKey extensionId) {
        return Boolean.parseBoolean(get(extensionId, PREFERENCE_KEY_SHOW_EXTERNAL_CONTACTS, "false"));
    }

    /**
     * Stored as the option's time in milliseconds; without a stored value it is one day.
     */
    @Override
    public ParLookUp getParOption(ExtensionEntityKey extensionId) {
        // setParOption stores getTime() as decimal digits, which Long.parseLong reads back. Any
        // non-numeric text under this key throws NumberFormatException here.
        return ParLookUp.fromOption(Long.parseLong(get(extensionId, PREFERENCE_KEY_PAR_SETTINGS, String.valueOf(ParLookUp.ONE_DAY.getTime()))));
    }

    @Override
    public void setParOption(ExtensionEntityKey extensionId, ParLookUp parLookUp) {
        put(extensionId, PREFERENCE_KEY_PAR_SETTINGS, parLookUp != null ? parLookUp.getTime() : null);
    }

    @Override
    public void setColleagueSortMethod(ExtensionEntityKey extensionId, ColleagueSortMethod sortMethod) {
        put(extensionId, PREFERENCE_KEY_SORT_ORDER, sortMethod != null ? sortMethod.getOptionId() : null);
    }

    @Override
    public ColleagueSortMethod getColleagueSortMethod(ExtensionEntityKey extensionId) {
        return ColleagueSortMethod.fromOption(get(extensionId, PREFERENCE_KEY_SORT_ORDER, COLLEAGUE_SORT_ORDER_FIRSTNAME));
    }

    @Override
    public void setCallControlButtonsEnabled(ExtensionEntityKey extensionId, boolean value) {
        put(extensionId, PREFERENCE_KEY_SHOW_QUICK_CALL_CONTROL_BUTTONS, value);
    }

    @Override
    public boolean getCallControlButtonsEnabled(ExtensionEntityKey extensionId) {
        return Boolean.parseBoolean(get(extensionId, PREFERENCE_KEY_SHOW_QUICK_CALL_CONTROL_BUTTONS, "false"));
    }

    /**
     * Stored as "x,y" of the pair's two Integers.
     */
    @Override
    public void setCallControlButtonsPosition(ExtensionEntityKey extensionId, Pair position) {
        // The pair's parts are joined through their string forms, so Pair(120, 340) is stored as
        // "120,340".
        put(extensionId, PREFERENCE_KEY_SHOW_QUICK_CALL_CONTROL_BUTTONS_POSITION, position != null ? position.first + "," + position.second : null);
    }

    /**
     * (-1, -1) until a position has been stored.
     */
    @Override
    public Pair getCallControlButtonsPosition(ExtensionEntityKey extensionId) {
        // Splitting "120,340" gives ["120","340"]. The setter always writes exactly one comma, so
        // both indexes exist. The default gives (-1, -1).
        String[] position = get(extensionId, PREFERENCE_KEY_SHOW_QUICK_CALL_CONTROL_BUTTONS_POSITION, "-1,-1").split(",");
        return new Pair<Integer, Integer>(Integer.parseInt(position[0]), Integer.parseInt(position[1]));
    }
}
