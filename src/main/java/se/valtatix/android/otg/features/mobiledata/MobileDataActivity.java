/*
 * Shows MobileDataFragment on its own in a single-fragment layout and passes it the extension from
 * the launching intent as its arguments.
 */
package se.valtatix.android.otg.features.mobiledata;

import android.os.Bundle;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.Utils;

public class MobileDataActivity extends ValtatixActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_container_layout);

        MobileDataFragment mobileDataFragment = new MobileDataFragment();
        // The intent must carry an ExtensionDTO under EXTRA_MOBILEDATA, because the fragment casts
        // it and reads it without a null check.
        Bundle bundle = new Bundle();
        // The extension comes on to the fragment under the same key it came in with.
        bundle.putSerializable(MobileDataFragment.EXTRA_MOBILEDATA, getIntent().getSerializableExtra(MobileDataFragment.EXTRA_MOBILEDATA));
        mobileDataFragment.setArguments(bundle);
        Utils.replaceFragment(getSupportFragmentManager(), mobileDataFragment, R.id.fragment_container_root_view, MobileDataFragment.FRAGMENT_TAG, false);
    }
}
