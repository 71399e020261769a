/*
 * Defines the per-extension user settings contract: the string preference keys, enums that map
 * stored option ids or times to display string resources, and abstract getter/setter pairs that
 * each take an ExtensionEntityKey. Static helpers build the option lists that settings screens
 * offer, and the call-method list is filtered by what the cached extension supports. Two
 * migrations exist: the instance one reads legacy values from a SharedPreferences, writes each
 * through the abstract setter and then deletes that key, while the static one pairs annotated
 * getters and setters by key through reflection and copies every paired value from one
 * implementation to another.
 */
package se.valtatix.android.otg.features.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

/**
 * This class represents the preferences for a user.
 *
 * Note that set/get methods MUST be annotated with GetMethod or SetMethod. All
 * other methods must be annotated with IgnoreMethod. The annotations are used to
 * pair getters with setters when settings are migrated between implementations.
 */
public abstract class UserSettings {

    /**
     * Each key is used twice: as the SharedPreferences key read by the instance migrateSettings,
     * and as the GetMethod/SetMethod annotation value that pairs a getter with its setter in the
     * static migrateSettings, so renaming a key changes both lookups.
     */
    public static final String PREFERENCE_KEY_CALL_SETTINGS = "tvx-call-settings";
    public static final String PREFERENCE_KEY_GROUP_COLLEAGUES = "tvx-group-colleagues";
    public static final String PREFERENCE_KEY_SORT_ORDER = "tvx-sort-order"; // Sort order
    public static final String PREFERENCE_KEY_PAR_SETTINGS = "tvx-par-settings";
    public static final String PREFERENCE_KEY_NOTIFICATION_ALERT = "tvx-notification-alert";
    public static final String PREFERENCE_KEY_POSITIONING = "tvx-positioning";
    public static final String PREFERENCE_KEY_SYNC_EXTERNAL_CONTACT_TYPES_SET = "tvx-sync-contacts-types-set";
    /**
     * This key has no annotated getter or setter; only the instance migrateSettings reads it,
     * converting its single string into the set stored under the _SET key.
     */
    public static final String PREFERENCE_KEY_SYNC_EXTERNAL_CONTACT_TYPES = "tvx-sync-contacts-types";
    public static final String PREFERENCE_KEY_SHOW_EXTERNAL_CONTACTS = "tvx-show-external-contacts";
    public static final String PREFERENCE_KEY_COLLAPSED_GROUPS = "tvx-collapsed-groups";
    public static final String PREFERENCE_KEY_HIDDEN_GROUPS = "tvx-hidden-groups";

    /**
     * These two keys are never read from legacy preferences; their values move between
     * implementations only through the reflective copy.
     */
    public static final String PREFERENCE_KEY_SHOW_QUICK_CALL_CONTROL_BUTTONS = "tvx-show-call-controls";
    public static final String PREFERENCE_KEY_SHOW_QUICK_CALL_CONTROL_BUTTONS_POSITION = "tvx-show-call-controls-position";
    public static final String COLLEAGUE_SORT_ORDER_SERVER = "server";
    public static final String COLLEAGUE_SORT_ORDER_FIRSTNAME = "firstname";
    public static final String COLLEAGUE_SORT_ORDER_LASTNAME = "lastname";
    public static final String COLLEAGUE_SORT_ORDER_EXTENSION = "extension";

    /**
     * The ids are taken from ContactDTOType.toString(), so a stored id matches the text form of
     * the contact type it stands for.
     */
    public static final String CONTACT_SAVE_TO_PHONE_BOUND = ContactDTO.ContactDTOType.bound.toString();
    public static final String CONTACT_SAVE_TO_PHONE_PERSONAL = ContactDTO.ContactDTOType.personal.toString();
    public static final String CONTACT_SAVE_TO_PHONE_SHARED = ContactDTO.ContactDTOType.shared.toString();

    /**
     * Option ids stored under PREFERENCE_KEY_CALL_SETTINGS and matched by CallMethod.fromOption.
     */
    public static final String CALL_METHOD_ASK = "ask";
    public static final String CALL_METHOD_AUTODIAL = "autodial";
    public static final String CALL_METHOD_DIALBACK = "dialback";
    public static final String CALL_METHOD_SOFTPHONE = "softphone";
    public static final String CALL_METHOD_DIRECT = "direct";

    /**
     * Links each stored sort id to the string resource shown for it; declaration order is also the
     * order getColleagueSortMethods lists them in.
     */
    public enum ColleagueSortMethod {
        AS_SERVER(COLLEAGUE_SORT_ORDER_SERVER, R.string.sort_server),
        FIRSTNAME(COLLEAGUE_SORT_ORDER_FIRSTNAME, R.string.sort_firstname),
        LASTNAME(COLLEAGUE_SORT_ORDER_LASTNAME, R.string.sort_lastname),
        EXTENSION(COLLEAGUE_SORT_ORDER_EXTENSION, R.string.sort_extension)
        ;

        private String mOptionId;
        private int mResourceId;
        ColleagueSortMethod(String optionId, int resourceId){
            mOptionId = optionId;
            mResourceId = resourceId;
        }

        public String getOptionId(){
            return mOptionId;
        }

        public int getStringResourceId(){
            return mResourceId;
        }

        /**
         * Scans all constants and compares ids with equals, so an unknown or null id returns null
         * rather than a default, and callers must handle that.
         */
        public static ColleagueSortMethod fromOption(String optionId) {
            for(ColleagueSortMethod sort : values()) {
                if (sort.getOptionId().equals(optionId)) {
                    return sort;
                }
            }
            return null;
        }

    }

    /**
     * Times are in milliseconds, and fromOption matches on them.
     */
    public enum ParLookUp {
        NEVER(0, R.string.never, R.string.settings_dialog_par_options_dont_look_up),
        /**
         * 86,400,000 ms is 24 × 60 × 60 × 1000, one day.
         */
        ONE_DAY(86400000L, R.string.one_day, R.string.settings_dialog_par_options_day),
        /**
         * 604,800,000 ms is 7 × 86,400,000, one week.
         */
        ONE_WEEK(604800000L, R.string.one_week, R.string.settings_dialog_par_options_week),
        /**
         * 2,678,400,000 ms is 31 days; it exceeds the int maximum of 2,147,483,647, which is why
         * the literal needs its L suffix.
         */
        ONE_MONTH(2678400000L, R.string.one_month, R.string.settings_dialog_par_options_month);

        private long mTime;
        private int mShortResourceString;
        private int mLongResourceString;
        ParLookUp(long time, int shortString, int longString){
            mTime = time;
            mShortResourceString = shortString;
            mLongResourceString = longString;
        }

        public long getTime(){
            return mTime;
        }

        public int getShortStringResourceId(){
            return mShortResourceString;
        }

        public int getLongResourceId(){
            return mLongResourceString;
        }

        /**
         * Checks constants in declaration order for an exact match, with any time of at least 31
         * days falling to ONE_MONTH. For example, 604800000 returns ONE_WEEK, 3000000000 returns
         * ONE_MONTH, and 172800000 (two days) or a negative time matches nothing and returns null.
         */
        public static ParLookUp fromOption(long time) {
            for (ParLookUp option : values()) {
                if (option.getTime() == time) {
                    return option;
                } else if (option.getTime() == 2678400000L && time >= 2678400000L) {
                    // Anything of a month (31 days) or longer counts as one month.
                    return option;
                }
            }
            return null;
        }
    }

    public enum CallMethod {
        ASK(CALL_METHOD_ASK, R.string.call_ask),
        AUTO_DIAL(CALL_METHOD_AUTODIAL, R.string.call_mexa),
        DIAL_BACK(CALL_METHOD_DIALBACK, R.string.call_dialback),
        SOFTPHONE(CALL_METHOD_SOFTPHONE, R.string.call_softphone),
        DIRECT(CALL_METHOD_DIRECT, R.string.call_direct);

        private String mOptionId;
        private int mResourceId;

        CallMethod(String optionId, int resourceId){
            mOptionId = optionId;
            mResourceId = resourceId;
        }

        public String getOptionId(){
            return mOptionId;
        }

        public int getStringResourceId(){
            return mResourceId;
        }

        /**
         * Like ColleagueSortMethod.fromOption, an unrecognised or null id yields null.
         */
        public static CallMethod fromOption(String optionId) {
            for(CallMethod method : values()) {
                if (method.getOptionId().equals(optionId)) {
                    return method;
                }
            }
            return null;
        }
    }

    /**
     * Each constant carries the ContactDTOType it represents, so a chosen option can be turned
     * straight into a contact type filter.
     */
    public enum SaveToTelephoneBook {
        BOUND(UserSettings.CONTACT_SAVE_TO_PHONE_BOUND, R.string.contact_src_bound, ContactDTO.ContactDTOType.bound),
        PERSONAL(UserSettings.CONTACT_SAVE_TO_PHONE_PERSONAL, R.string.contact_src_personal, ContactDTO.ContactDTOType.personal),
        SHARED(UserSettings.CONTACT_SAVE_TO_PHONE_SHARED, R.string.contact_src_shared, ContactDTO.ContactDTOType.shared);

        private String mOptionId;
        private int mResourceId;
        private ContactDTO.ContactDTOType mType;
        SaveToTelephoneBook(String optionId, int resourceId, ContactDTO.ContactDTOType type){
            mOptionId = optionId;
            mResourceId = resourceId;
            mType = type;
        }

        public String getOptionId(){
            return mOptionId;
        }

        public int getStringResourceId(){
            return mResourceId;
        }

        public ContactDTO.ContactDTOType getContactType(){
            return mType;
        }

        /**
         * Compares against the ContactDTOType-derived ids; an unknown or null id returns null.
         */
        public static SaveToTelephoneBook fromOption(String optionId) {
            for (SaveToTelephoneBook option: values()) {
                if (option.getOptionId().equals(optionId)) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * A new list is built on every call, so a caller may change the returned list without
     * affecting later callers.
     */
    @IgnoreMethod
    public static List<ColleagueSortMethod> getColleagueSortMethods() {
        LinkedList<ColleagueSortMethod> list = new LinkedList<>();
        list.add(ColleagueSortMethod.AS_SERVER);
        list.add(ColleagueSortMethod.FIRSTNAME);
        list.add(ColleagueSortMethod.LASTNAME);
        list.add(ColleagueSortMethod.EXTENSION);
        return list;
    }

    @IgnoreMethod
    public static List<ParLookUp> getParLookupOptions() {
        LinkedList<ParLookUp> list = new LinkedList<>();
        list.add(ParLookUp.NEVER);
        list.add(ParLookUp.ONE_DAY);
        list.add(ParLookUp.ONE_WEEK);
        list.add(ParLookUp.ONE_MONTH);
        return list;
    }

    @IgnoreMethod
    public static List<CallMethod> getCallMethods(ExtensionEntityKey extensionId) {
        ExtensionDTO extensionDTO = ValtatixApplication.getAPIClient().getCache().getExtension(extensionId);
        // Both flags come from the same hasMexaFeature check, so DIAL_BACK and AUTO_DIAL are
        // either both offered or both left out.
        boolean hasDialbackFeature = Utils.hasMexaFeature(extensionDTO);
        boolean hasAutodialFeature = Utils.hasMexaFeature(extensionDTO);
        // Softphone depends only on SIP info being present, and a null cache lookup counts as no
        // softphone.
        boolean hasSoftPhone = extensionDTO != null && extensionDTO.getSipInfo() != null;

        LinkedList<CallMethod> list = new LinkedList<>();
        // When any method besides DIRECT is available, ASK and DIRECT lead the list; otherwise
        // DIRECT is the only entry. For example, an extension with SIP info but without the
        // feature gets ASK, DIRECT, SOFTPHONE.
        if (hasSoftPhone || hasDialbackFeature || hasAutodialFeature) {
            list.add(CallMethod.ASK);
            list.add(CallMethod.DIRECT);
            if (hasSoftPhone) {
                list.add(CallMethod.SOFTPHONE);
            }
            if (hasDialbackFeature) {
                list.add(CallMethod.DIAL_BACK);
            }
            if (hasAutodialFeature) {
                list.add(CallMethod.AUTO_DIAL);
            }

        } else {
            // Only direct!
            list.add(CallMethod.DIRECT);
        }
        return list;
    }

    @IgnoreMethod
    public static List<SaveToTelephoneBook> getSaveToTelephoneBookOptions() {
        LinkedList<SaveToTelephoneBook> list = new LinkedList<>();
        list.add(UserSettings.SaveToTelephoneBook.BOUND);
        list.add(UserSettings.SaveToTelephoneBook.PERSONAL);
        list.add(UserSettings.SaveToTelephoneBook.SHARED);
        return list;
    }


    /**
     * Every getter takes only the extension key and every setter takes the key then one value; the
     * reflective copy invokes them with exactly these arguments, so a new setting must keep this
     * shape and share one key between its GetMethod and SetMethod.
     */
    @SetMethod(PREFERENCE_KEY_CALL_SETTINGS)
    public abstract void setCallMethod(ExtensionEntityKey extensionId, CallMethod callMethod);

    @GetMethod(PREFERENCE_KEY_CALL_SETTINGS)
    public abstract CallMethod getCallMethod(ExtensionEntityKey extensionId);

    // colleagues
    @SetMethod(PREFERENCE_KEY_POSITIONING)
    public abstract void setShareLocation(ExtensionEntityKey extensionId, Boolean value);

    /**
     * The getter returns a primitive boolean while the setter takes a Boolean; reflection boxes
     * the value when copying, so the pair still matches.
     */
    @GetMethod(PREFERENCE_KEY_POSITIONING)
    public abstract boolean getShareLocation(ExtensionEntityKey extensionId);

    @SetMethod(PREFERENCE_KEY_GROUP_COLLEAGUES)
    public abstract void setGroupColleagues(ExtensionEntityKey extensionId, boolean value);

    @GetMethod(PREFERENCE_KEY_GROUP_COLLEAGUES)
    public abstract boolean getGroupColleagues(ExtensionEntityKey extensionId);

    @SetMethod(PREFERENCE_KEY_NOTIFICATION_ALERT)
    public abstract void setSoundAndVibration(ExtensionEntityKey extensionId, boolean useSounds);

    @GetMethod(PREFERENCE_KEY_NOTIFICATION_ALERT)
    public abstract boolean getSoundAndVibration(ExtensionEntityKey extensionId);

    @SetMethod(PREFERENCE_KEY_COLLAPSED_GROUPS)
    public abstract void setCollapsedGroups(ExtensionEntityKey extensionId, Set<String> collapsedGroupIds);

    @GetMethod(PREFERENCE_KEY_COLLAPSED_GROUPS)
    public abstract Set<String> getCollapsedGroups(ExtensionEntityKey extensionId);

    /**
     * Hidden groups are kept as a single String, unlike collapsed groups, which are a Set.
     */
    @SetMethod(PREFERENCE_KEY_HIDDEN_GROUPS)
    public abstract void setHiddenGroups(ExtensionEntityKey extensionId, String hiddenGroupIds);

    @GetMethod(PREFERENCE_KEY_HIDDEN_GROUPS)
    public abstract String getHiddenGroups(ExtensionEntityKey extensionId);

    // phonebook
    @SetMethod(PREFERENCE_KEY_SYNC_EXTERNAL_CONTACT_TYPES_SET)
    public abstract void setSaveToTelephoneBook(ExtensionEntityKey extensionId, Set<SaveToTelephoneBook> toSave);

    @GetMethod(PREFERENCE_KEY_SYNC_EXTERNAL_CONTACT_TYPES_SET)
    public abstract Set<SaveToTelephoneBook> getSaveToTelephoneBook(ExtensionEntityKey extensionId);

    @SetMethod(PREFERENCE_KEY_SHOW_EXTERNAL_CONTACTS)
    public abstract void setShowExternalContacts(ExtensionEntityKey extensionId, boolean value);

    @GetMethod(PREFERENCE_KEY_SHOW_EXTERNAL_CONTACTS)
    public abstract boolean getShowExternalContacts(ExtensionEntityKey extensionId);

    /**
     * The getter is declared before its setter here; order does not matter because pairing goes by
     * annotation key.
     */
    @GetMethod(PREFERENCE_KEY_PAR_SETTINGS)
    public abstract ParLookUp getParOption(ExtensionEntityKey extensionId);

    @SetMethod(PREFERENCE_KEY_PAR_SETTINGS)
    public abstract void setParOption(ExtensionEntityKey extensionId, ParLookUp parLookUp);

    @SetMethod(PREFERENCE_KEY_SORT_ORDER)
    public abstract void setColleagueSortMethod(ExtensionEntityKey extensionId, ColleagueSortMethod sortMethod);

    @GetMethod(PREFERENCE_KEY_SORT_ORDER)
    public abstract ColleagueSortMethod getColleagueSortMethod(ExtensionEntityKey extensionId);

    @SetMethod(PREFERENCE_KEY_SHOW_QUICK_CALL_CONTROL_BUTTONS)
    public abstract void setCallControlButtonsEnabled(ExtensionEntityKey extensionId, boolean value);

    @GetMethod(PREFERENCE_KEY_SHOW_QUICK_CALL_CONTROL_BUTTONS)
    public abstract boolean getCallControlButtonsEnabled(ExtensionEntityKey extensionId);

    /**
     * The raw Pair type is passed through reflection as a plain Object, so its element types are
     * not checked when copying.
     */
    @SetMethod(PREFERENCE_KEY_SHOW_QUICK_CALL_CONTROL_BUTTONS_POSITION)
    public abstract void setCallControlButtonsPosition(ExtensionEntityKey extensionId, Pair position);

    @GetMethod(PREFERENCE_KEY_SHOW_QUICK_CALL_CONTROL_BUTTONS_POSITION)
    public abstract Pair getCallControlButtonsPosition(ExtensionEntityKey extensionId);


    /**
     * Moves each legacy value found in the given preferences into this implementation: read it,
     * write it through the matching abstract setter, then remove the key and commit. A key that is
     * absent is skipped, so running this again after a full run does nothing.
     */
    @IgnoreMethod
    public void migrateSettings(Context context, SharedPreferences preferences, ExtensionEntityKey extensionId) {
        Utils.getSharedPreferencesForUser(context, extensionId);

        // With null preferences nothing is migrated.
        if (preferences != null) {
            if (preferences.contains(UserSettings.PREFERENCE_KEY_CALL_SETTINGS)) {
                // An unrecognised stored id becomes null through fromOption, and that null is
                // passed to the setter.
                setCallMethod(extensionId, CallMethod.fromOption(preferences.getString(UserSettings.PREFERENCE_KEY_CALL_SETTINGS, UserSettings.CALL_METHOD_ASK)));
                // Each key is removed right after its own value is written, so a failure partway
                // through leaves only the keys not yet migrated; commit writes synchronously and
                // its result is ignored.
                preferences.edit().remove(UserSettings.PREFERENCE_KEY_CALL_SETTINGS).commit();
            }

            if (preferences.contains(UserSettings.PREFERENCE_KEY_POSITIONING)) {
                setShareLocation(extensionId, preferences.getBoolean(UserSettings.PREFERENCE_KEY_POSITIONING, false));
                preferences.edit().remove(UserSettings.PREFERENCE_KEY_POSITIONING).commit();
            }

            if (preferences.contains(UserSettings.PREFERENCE_KEY_GROUP_COLLEAGUES)) {
                setGroupColleagues(extensionId, preferences.getBoolean(UserSettings.PREFERENCE_KEY_GROUP_COLLEAGUES, true));
                preferences.edit().remove(UserSettings.PREFERENCE_KEY_GROUP_COLLEAGUES).commit();
            }

            if (preferences.contains(UserSettings.PREFERENCE_KEY_NOTIFICATION_ALERT)) {
                setSoundAndVibration(extensionId, preferences.getBoolean(UserSettings.PREFERENCE_KEY_NOTIFICATION_ALERT, true));
                preferences.edit().remove(UserSettings.PREFERENCE_KEY_NOTIFICATION_ALERT).commit();
            }

            // The legacy format is one string in which each chosen contact type appears as its
            // option id wrapped in asterisks. For example, a string containing the shared id
            // between asterisks adds SHARED, and a string with no marked ids produces an empty
            // set.
            if (preferences.contains(UserSettings.PREFERENCE_KEY_SYNC_EXTERNAL_CONTACT_TYPES)) {
                String contactSources = preferences.getString(UserSettings.PREFERENCE_KEY_SYNC_EXTERNAL_CONTACT_TYPES, context.getString(R.string.none));
                Set<UserSettings.SaveToTelephoneBook> toSave = new HashSet<>();
                if (contactSources.contains("*" + UserSettings.CONTACT_SAVE_TO_PHONE_BOUND + "*")) {
                    toSave.add(UserSettings.SaveToTelephoneBook.BOUND);
                }
                if (contactSources.contains("*" + UserSettings.CONTACT_SAVE_TO_PHONE_SHARED + "*")) {
                    toSave.add(UserSettings.SaveToTelephoneBook.SHARED);
                }
                if (contactSources.contains("*" + UserSettings.CONTACT_SAVE_TO_PHONE_PERSONAL + "*")) {
                    toSave.add(UserSettings.SaveToTelephoneBook.PERSONAL);
                }
                setSaveToTelephoneBook(extensionId, toSave);
                preferences.edit().remove(UserSettings.PREFERENCE_KEY_SYNC_EXTERNAL_CONTACT_TYPES).commit();
            }

            // This runs after the legacy string key, so when both keys exist the set-based value
            // is written last.
            if (preferences.contains(UserSettings.PREFERENCE_KEY_SYNC_EXTERNAL_CONTACT_TYPES_SET)) {
                Set<String> contactSources = preferences.getStringSet(UserSettings.PREFERENCE_KEY_SYNC_EXTERNAL_CONTACT_TYPES_SET, new HashSet<String>());
                Set<UserSettings.SaveToTelephoneBook> toSave = new HashSet<>();
                for (String option : contactSources) {
                    // valueOf matches constant names such as BOUND, not option ids; an unknown
                    // name throws IllegalArgumentException, which is not caught here, so this key
                    // and every later key stay unmigrated.
                    toSave.add(UserSettings.SaveToTelephoneBook.valueOf(option));
                }
                setSaveToTelephoneBook(extensionId, toSave);
                preferences.edit().remove(UserSettings.PREFERENCE_KEY_SYNC_EXTERNAL_CONTACT_TYPES_SET).commit();
            }

            if (preferences.contains(UserSettings.PREFERENCE_KEY_SORT_ORDER)) {
                // An unknown sort id migrates as null, not as the FIRSTNAME default, which applies
                // only when the key has no value.
                setColleagueSortMethod(extensionId, ColleagueSortMethod.fromOption(preferences.getString(UserSettings.PREFERENCE_KEY_SORT_ORDER, UserSettings.COLLEAGUE_SORT_ORDER_FIRSTNAME)));
                preferences.edit().remove(UserSettings.PREFERENCE_KEY_SORT_ORDER).commit();
            }

            if (preferences.contains(UserSettings.PREFERENCE_KEY_PAR_SETTINGS)) {
                // A stored time not listed in ParLookUp and under 31 days migrates as null.
                setParOption(extensionId, UserSettings.ParLookUp.fromOption(preferences.getLong(UserSettings.PREFERENCE_KEY_PAR_SETTINGS, UserSettings.ParLookUp.ONE_DAY.getTime())));
                preferences.edit().remove(UserSettings.PREFERENCE_KEY_PAR_SETTINGS).commit();
            }

            if (preferences.contains(UserSettings.PREFERENCE_KEY_SHOW_EXTERNAL_CONTACTS)) {
                setShowExternalContacts(extensionId, preferences.getBoolean(UserSettings.PREFERENCE_KEY_SHOW_EXTERNAL_CONTACTS, false));
                preferences.edit().remove(UserSettings.PREFERENCE_KEY_SHOW_EXTERNAL_CONTACTS).commit();
            }

            if (preferences.contains(UserSettings.PREFERENCE_KEY_COLLAPSED_GROUPS)) {
                // The set returned by getStringSet is handed directly to the setter.
                setCollapsedGroups(extensionId, preferences.getStringSet(UserSettings.PREFERENCE_KEY_COLLAPSED_GROUPS, new HashSet<String>()));
                preferences.edit().remove(UserSettings.PREFERENCE_KEY_COLLAPSED_GROUPS).commit();
            }

            if (preferences.contains(UserSettings.PREFERENCE_KEY_HIDDEN_GROUPS)) {
                // Hidden groups migrate as the raw stored string with no parsing.
                setHiddenGroups(extensionId, preferences.getString(UserSettings.PREFERENCE_KEY_HIDDEN_GROUPS, ""));
                preferences.edit().remove(UserSettings.PREFERENCE_KEY_HIDDEN_GROUPS).commit();
            }

        }
    }

    /**
     * Copies every setting that has both a getter and a setter from one UserSettings
     * implementation to another.
     */
    @IgnoreMethod
    public static void migrateSettings(ExtensionEntityKey extensionId, UserSettings from, UserSettings to) {
        // Maps annotation key to getter and to setter, then copies values only for keys that have
        // both.
        HashMap<String, Method> getMethods = new HashMap<>();
        HashMap<String, Method> setMethods = new HashMap<>();
        // getDeclaredMethods covers only methods declared in UserSettings itself, including the
        // abstract ones, and not those of the nested enums; invoking them on from and to
        // dispatches to each implementation's override.
        for (Method method : UserSettings.class.getDeclaredMethods()) {
            IgnoreMethod ignore = method.getAnnotation(IgnoreMethod.class);
            GetMethod getAnnotation = method.getAnnotation(GetMethod.class);
            SetMethod setAnnotation = method.getAnnotation(SetMethod.class);
            // A method carrying both GetMethod and SetMethod is recorded only as a getter because
            // of the else-if; methods with neither annotation are skipped.
            if(ignore == null) {
                if (getAnnotation != null) {
                    getMethods.put(getAnnotation.value(), method);

                } else if (setAnnotation != null) {
                    setMethods.put(setAnnotation.value(), method);

                }
            }
        }
        // HashMap iteration order is unspecified, so the order in which settings are copied is not
        // defined.
        for (String key : getMethods.keySet()) {
            Method getMethod = getMethods.get(key);
            Method setMethod = setMethods.get(key);
            if (setMethod != null) {
                try {
                    // Failures are caught per key, so one bad pair does not stop the rest. For
                    // example, a null read for a setter with a primitive boolean parameter throws
                    // IllegalArgumentException, which is printed and skipped.
                    Object value = getMethod.invoke(from, extensionId);
                    setMethod.invoke(to, extensionId, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
