/*
 * Shows general settings by loading the single-container layout and putting a new
 * GeneralSettingsFragment into its container, under that fragment's tag, each time the activity is
 * created.
 */
package se.valtatix.android.otg.features.settings;

import android.os.Bundle;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.Utils;

public class GeneralSettingsActivity extends ValtatixActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_container_layout);

        Utils.replaceFragment(
                getSupportFragmentManager(),
                new GeneralSettingsFragment(),
                R.id.fragment_container_root_view,
                GeneralSettingsFragment.FRAGMENT_TAG,
                false);
    }
}
