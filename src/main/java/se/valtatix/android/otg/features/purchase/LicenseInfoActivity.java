/*
 * Screen that only shows the licence fragment: onCreate sets the single container layout, then has
 * Utils.replaceFragment place a new LicenseInfoFragment in the container root under the fragment's
 * tag.
 */
package se.valtatix.android.otg.features.purchase;

import android.os.Bundle;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.Utils;

public class LicenseInfoActivity extends ValtatixActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_container_layout);

        Utils.replaceFragment(getSupportFragmentManager(), new LicenseInfoFragment(), R.id.fragment_container_root_view, LicenseInfoFragment.FRAGMENT_TAG, false);
    }
}
