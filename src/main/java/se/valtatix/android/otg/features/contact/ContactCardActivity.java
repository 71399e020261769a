package se.valtatix.android.otg.features.contact;

import android.os.Bundle;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.Utils;

/**
 * Hosts one ContactCardFragment for the contact, extension, refer or queue passed in EXTRA_DATA.
 * EXTRA_NEW_CONTACT opens the card ready to create that contact; with
 * EXTRA_OPENED_FROM_PROFILESETTINGS a profile change goes back to the profile settings that opened
 * the card.
 */
public class ContactCardActivity extends ValtatixActivity {

    public static final String EXTRA_DATA = "DATA";
    public static final String EXTRA_NEW_CONTACT = "NEW_CONTACT";
    public static final String EXTRA_OPENED_FROM_PROFILESETTINGS = "OPENED_FROM_PROFILESETTINGS";

    private ContactCardFragment mContactCardFragment;
    private boolean mCreateNewContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_card);

        mContactCardFragment = new ContactCardFragment();
        Bundle args = new Bundle();
        args.putSerializable(ContactCardFragment.EXTRA_DATA, getIntent().getSerializableExtra(EXTRA_DATA));
        mContactCardFragment.setArguments(args);
        mContactCardFragment.openedFromProfilesettings = getIntent().getBooleanExtra(EXTRA_OPENED_FROM_PROFILESETTINGS, false);
        mCreateNewContact = getIntent().getBooleanExtra(EXTRA_NEW_CONTACT, false);

        // The fragment gets the EXTRA_DATA value as it came in, without a check. The fragment
        // decides what kind of element it is.
        Utils.replaceFragment(getSupportFragmentManager(), mContactCardFragment, R.id.fragment_holder, ContactCardFragment.FRAGMENT_TAG, false);
    }

    /**
     * The fragment has resumed by now, so its toolbar exists and can switch to create mode.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mCreateNewContact) {
            // The flag is cleared first, so later resumes of the activity do not open create mode
            // again.
            mCreateNewContact = false;
            // The contact is taken from the same extra that the fragment shows.
            mContactCardFragment.createNewContactClicked(ContactHelper.getContact(getIntent().getSerializableExtra(EXTRA_DATA)));
        }
    }
}
