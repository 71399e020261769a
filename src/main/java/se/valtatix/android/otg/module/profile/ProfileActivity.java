/*
 * Hosts ProfileSettingsFragment in a single container and forwards the serialized element from the
 * launching intent into the fragment's arguments. It also decides whether the fragment shows queue
 * options. The intent flag defaults to true, and even when it is true, a ReferDTO element turns
 * queues off.
 */
package se.valtatix.android.otg.module.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import java.io.Serializable;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ReferDTO;

public class ProfileActivity extends ValtatixActivity {

    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String EXTRA_DATA_SHOW_QUEUE = "EXTRA_DATA_SHOW_QUEUE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_container_layout);

        Serializable element = getIntent().getSerializableExtra(EXTRA_DATA);
        FragmentManager fm = getSupportFragmentManager();

        //setup fragment
        ProfileSettingsFragment profileSettingsFragment = new ProfileSettingsFragment();

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putSerializable(ProfileSettingsFragment.EXTRA_DATA, element);

        // If the intent has no EXTRA_DATA_SHOW_QUEUE, a ReferDTO element gives false and an
        // ExtensionDTO element gives true. An explicit false always gives false.
        if(getIntent().getBooleanExtra(EXTRA_DATA_SHOW_QUEUE, true)) {
            fragmentArgs.putSerializable(ProfileSettingsFragment.EXTRA_DATA_SHOW_QUEUE, showQueueByElement(element));
        } else {
            fragmentArgs.putSerializable(ProfileSettingsFragment.EXTRA_DATA_SHOW_QUEUE, false);
        }

        profileSettingsFragment.setArguments(fragmentArgs);

        Utils.replaceFragment(fm,
                profileSettingsFragment,
                R.id.fragment_container_root_view,
                ProfileSettingsFragment.FRAGMENT_TAG,
                false);
    }

    /**
     * A null element is not a ReferDTO, so it yields true.
     */
    private boolean showQueueByElement(Object element) {
        return !(element instanceof ReferDTO);
    }
}
