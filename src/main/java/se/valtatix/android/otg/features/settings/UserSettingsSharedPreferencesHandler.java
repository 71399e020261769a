/*
 * Stores and reads one user's settings in the SharedPreferences that
 * Utils.getSharedPreferencesForUser returns for an ExtensionEntityKey, so each key gets its own
 * set of values. Each setter opens an Editor, writes one key and calls commit(), which writes to
 * disk on the calling thread before returning. Each getter reads the same key back with a fixed
 * default, so an unset value never comes back as null. Enum-like settings are stored as their
 * option-id string or long and turned back through the type's fromOption. The two string-set
 * settings remove and commit the old set before writing the new one.
 */
package se.valtatix.android.otg.features.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.v4.util.Pair;

import java.util.HashSet;
import java.util.Set;

import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class UserSettingsSharedPreferencesHandler extends UserSettings
{
	/**
	 * Used for every lookup of the per-user preferences, so it must stay valid for as long as this
	 * handler is used.
	 */
	private Context mContext;

	public UserSettingsSharedPreferencesHandler(Context context) 
	{
		mContext = context;
	}
	
	/**
	 * Returns a fresh Editor each time; changes reach storage only when the caller commits it.
	 */
	private Editor getSharedPreferencesForExtension(ExtensionEntityKey key)
	{
		return Utils.getSharedPreferencesForUser(mContext, key).edit();
	}
	
	@Override
	public void setCallMethod(ExtensionEntityKey key, CallMethod callMethod) 
	{
		Editor editor = getSharedPreferencesForExtension(key);
		editor.putString("tvx-call-settings", callMethod.getOptionId());
		editor.commit();
	}

	@Override
	public CallMethod getCallMethod(ExtensionEntityKey key) 
	{
		// Falls back to the option id "ask" when nothing was stored, and passes it to
		// CallMethod.fromOption.
		String optionId = Utils.getSharedPreferencesForUser(mContext, key).getString("tvx-call-settings", "ask");
		return CallMethod.fromOption(optionId);
	}

	@Override
	public void setShareLocation(ExtensionEntityKey key, Boolean setting) 
	{
		Editor editor = getSharedPreferencesForExtension(key);
		editor.putBoolean("tvx-positioning", setting);
		editor.commit();
	}
	
	@Override
	public boolean getShareLocation(ExtensionEntityKey key) 
	{
		return Utils.getSharedPreferencesForUser(mContext, key).getBoolean("tvx-positioning", false);
	}
	
	@Override
	public void setGroupColleagues(ExtensionEntityKey key, boolean setting) 
	{
		Editor editor = getSharedPreferencesForExtension(key);
		editor.putBoolean("tvx-group-colleagues", setting);
		editor.commit();
	}

	@Override
	public boolean getGroupColleagues(ExtensionEntityKey key) 
	{
		// Defaults to true, unlike the other show or share flags here, which default to false.
		return Utils.getSharedPreferencesForUser(mContext, key).getBoolean("tvx-group-colleagues", true);
	}

	@Override
	public void setHiddenGroups(ExtensionEntityKey key, String hiddenGroups) 
	{
		Editor editor = getSharedPreferencesForExtension(key);
		editor.putString("tvx-hidden-groups", hiddenGroups);
		editor.commit();
	}
	
	@Override
	public String getHiddenGroups(ExtensionEntityKey key) 
	{
		// Returns an empty string, not null, when the user has never hidden any group.
		return Utils.getSharedPreferencesForUser(mContext, key).getString("tvx-hidden-groups", "");
	}
	
	@Override
	public void setSoundAndVibration(ExtensionEntityKey key, boolean setting) 
	{
		Editor editor = getSharedPreferencesForExtension(key);
		editor.putBoolean("tvx-notification-alert", setting);
		editor.commit();
	}

	@Override
	public boolean getSoundAndVibration(ExtensionEntityKey key) 
	{
		// Defaults to true, so sound and vibration are on until the user turns them off.
		return Utils.getSharedPreferencesForUser(mContext, key).getBoolean("tvx-notification-alert", true);
	}

	@Override
	public void setShowExternalContacts(ExtensionEntityKey key, boolean setting) 
	{
		Editor editor = getSharedPreferencesForExtension(key);
		editor.putBoolean("tvx-show-external-contacts", setting);
		editor.commit();
	}

	@Override
	public boolean getShowExternalContacts(ExtensionEntityKey key) 
	{
		return Utils.getSharedPreferencesForUser(mContext, key).getBoolean("tvx-show-external-contacts", false);
	}

	@Override
	public void setSaveToTelephoneBook(ExtensionEntityKey key, Set<SaveToTelephoneBook> telephoneBook) 
	{
		// Only the option ids are stored. For example, a set of two SaveToTelephoneBook values
		// becomes a set of their two getOptionId strings.
		Set<String> ids = new HashSet<String>();
		for (SaveToTelephoneBook type : telephoneBook) 
		{
			ids.add(type.getOptionId());
		}
		SharedPreferences prefs = Utils.getSharedPreferencesForUser(mContext, key);
		Editor editor = prefs.edit();
		// The old set is removed and committed first, so the put below always writes to a key that
		// is absent at that point.
		if (prefs.contains("tvx-sync-contacts-types"))
		{
			editor.remove("tvx-sync-contacts-types");
			editor.commit();
		}
		
		editor.putStringSet("tvx-sync-contacts-types", ids);
		editor.commit();
	}

	@Override
	public Set<SaveToTelephoneBook> getSaveToTelephoneBook(ExtensionEntityKey key) 
	{
		// Each stored id is turned back through SaveToTelephoneBook.fromOption. With no stored
		// value the loop runs zero times, so the result is empty.
		Set<String> ids = Utils.getSharedPreferencesForUser(mContext, key).getStringSet("tvx-sync-contacts-types", new HashSet<String>());
		Set<SaveToTelephoneBook> result = new HashSet<SaveToTelephoneBook>();
		for (String id : ids)
		{
			result.add(SaveToTelephoneBook.fromOption(id));
		}
		return result;
	}
	
	@Override
	public void setCollapsedGroups(ExtensionEntityKey key, Set<String> collapsedGroups) 
	{
		SharedPreferences prefs = Utils.getSharedPreferencesForUser(mContext, key);
		Editor editor = prefs.edit();
		// Same remove-then-commit step as setSaveToTelephoneBook, so the new set is written to an
		// absent key.
		if (prefs.contains("tvx-collapsed-groups"))
		{
			editor.remove("tvx-collapsed-groups");
			editor.commit();
		}
		
		editor.putStringSet("tvx-collapsed-groups", collapsedGroups);
		editor.commit();
	}

	@Override
	public Set<String> getCollapsedGroups(ExtensionEntityKey key) 
	{
		// Returns the set held by SharedPreferences. Callers should copy it before changing it,
		// because SharedPreferences does not allow changes to a set it returned.
		return Utils.getSharedPreferencesForUser(mContext, key).getStringSet("tvx-collapsed-groups", new HashSet<String>());
	}

	@Override
	public void setCallControlButtonsEnabled(ExtensionEntityKey key, boolean setting) 
	{
		Editor editor = getSharedPreferencesForExtension(key);
		editor.putBoolean("tvx-show-call-controls", setting);
		editor.commit();
	}

	@Override
	public boolean getCallControlButtonsEnabled(ExtensionEntityKey key) 
	{
		return Utils.getSharedPreferencesForUser(mContext, key).getBoolean("tvx-show-call-controls", false);
	}

	@Override
	public void setCallControlButtonsPosition(ExtensionEntityKey key, Pair pair) {
		Editor editor = getSharedPreferencesForExtension(key);
		editor.putInt("tvx-show-call-controls-position_X", (Integer) pair.first);
		editor.putInt("tvx-show-call-controls-position_Y", (Integer) pair.second);
		editor.commit();
	}

	@Override
	public Pair getCallControlButtonsPosition(ExtensionEntityKey key) {
		// Each coordinate defaults to -1. An unset position therefore comes back as the pair (-1,
		// -1).
		int x = Utils.getSharedPreferencesForUser(mContext, key).getInt("tvx-show-call-controls-position_X", -1);
		int y = Utils.getSharedPreferencesForUser(mContext, key).getInt("tvx-show-call-controls-position_Y", -1);
		return new Pair<Integer, Integer>(x, y);
	}

	@Override
	public void setColleagueSortMethod(ExtensionEntityKey key, ColleagueSortMethod sort) 
	{
		Editor editor = getSharedPreferencesForExtension(key);
		editor.putString("tvx-sort-order", sort.getOptionId());
		editor.commit();
	}

	@Override
	public ColleagueSortMethod getColleagueSortMethod(ExtensionEntityKey key) 
	{
		// Defaults to the option id "firstname" before ColleagueSortMethod.fromOption turns it
		// into a sort method.
		String optionId = Utils.getSharedPreferencesForUser(mContext, key).getString("tvx-sort-order", "firstname");
		return ColleagueSortMethod.fromOption(optionId);
	}

	@Override
	public void setParOption(ExtensionEntityKey key, ParLookUp parOption) {
		Editor editor = getSharedPreferencesForExtension(key);
		editor.putLong("tvx-par-settings", parOption.getTime());
		editor.commit();
	}

	@Override
	public ParLookUp getParOption(ExtensionEntityKey key) {
		// Defaults to 86400000L when nothing was stored.
		Long optionId = Utils.getSharedPreferencesForUser(mContext, key).getLong("tvx-par-settings", 86400000L);
		return ParLookUp.fromOption(optionId);
	}

}
