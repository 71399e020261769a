/*
 * Screen that shows the about page: it sets the single-fragment container layout and places a new
 * AboutFragment into its root view under that fragment's tag, through the shared replaceFragment
 * helper.
 */
package se.valtatix.android.otg.features.settings;

import android.os.Bundle;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.Utils;

public class AboutActivity extends ValtatixActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_fragment_container_layout);

        AboutFragment aboutFragment = new AboutFragment();
        // The container id must exist in the layout set just above, so setContentView has to run
        // before this call.
        Utils.replaceFragment(getSupportFragmentManager(), aboutFragment, R.id.fragment_container_root_view, AboutFragment.FRAGMENT_TAG, false);
    }
}
