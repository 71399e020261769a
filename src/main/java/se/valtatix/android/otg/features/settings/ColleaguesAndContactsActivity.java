/*
 * Screen for colleague and contact settings. It sets its dedicated layout and places a new
 * ColleaguesAndContactsFragment into that layout's root view, using the fragment's tag, through
 * the shared replaceFragment helper.
 */
package se.valtatix.android.otg.features.settings;

import android.os.Bundle;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.Utils;

public class ColleaguesAndContactsActivity extends ValtatixActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.colleagues_and_contacts_settings_activity);

        ColleaguesAndContactsFragment colleaguesAndContactsFragment = new ColleaguesAndContactsFragment();
        // The container id comes from the layout set just above, so setContentView must run before
        // this call.
        Utils.replaceFragment(getSupportFragmentManager(), colleaguesAndContactsFragment, R.id.colleagues_contacts_rootview, ColleaguesAndContactsFragment.FRAGMENT_TAG, false);
    }
}
