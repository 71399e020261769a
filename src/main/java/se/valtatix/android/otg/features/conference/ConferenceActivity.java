/*
 * Hosts one conference screen and acts as the listener for the ConferenceFragment it places in the
 * container. onCreate reads a ConferenceDTO from the launching intent and gives the fragment only
 * its key, so the fragment loads the conference itself. The fragment calls back into showInfo to
 * open a contact card, and into callConference to dial the conference with its PIN appended. On
 * back press the activity sets RESULT_OK with an intent whose action is CONFERENCE, then finishes.
 * The offline state is refreshed on creation and again on each pause.
 */
package se.valtatix.android.otg.features.conference;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.contact.ContactCardActivity;
import se.valtatix.android.otg.shared.activity.ActiveCallActivity;
import se.valtatix.android.otg.shared.utils.CallHelper;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;

public class ConferenceActivity extends ActiveCallActivity implements ConferenceFragment.ConferenceFragmentListener {
    private static final Logger LOG = LoggerFactory.getLogger(ConferenceActivity.class);
    public static final String EXTRA_DATA = "DATA";
    public static final String CONFERENCE = "CONFERENCE";
    /**
     * Read from the intent in onCreate; only its key reaches the fragment.
     */
    private ConferenceDTO mConference = null;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // updateOfflineStatus takes an offline flag, hence the negated isOnline result.
        updateOfflineStatus(!SubscriberErrorHandler.isOnline());
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so class loading through this thread's context loader during
        // the resume uses the loader that loaded this activity.
        Thread.currentThread().setContextClassLoader(ConferenceActivity.class.getClassLoader());
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.debug("onCreate start: " + System.currentTimeMillis());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference);

        // The extra must be present on a first launch, because its key is read unguarded just
        // below.
        mConference = (ConferenceDTO) getIntent().getSerializableExtra(EXTRA_DATA);

        // A new fragment is added only on a fresh start. After recreation the fragment manager
        // restores the old one, and adding another here would stack a second fragment in the same
        // container.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            Bundle arguments = new Bundle();
            // Passes the key rather than the DTO, so the fragment reads the current conference
            // from the API cache.
            arguments.putSerializable(EXTRA_DATA, mConference.getKey());

            ConferenceFragment fragment = new ConferenceFragment();
            fragment.addConferenceFragmentListener(this);
            fragment.setArguments(arguments);

            transaction.add(R.id.conference_fragment_container, fragment);
            transaction.commit();
        } else {
            // The restored fragment does not keep its listener, so it is registered again.
            ConferenceFragment fragment = (ConferenceFragment) getSupportFragmentManager().findFragmentById(R.id.conference_fragment_container);
            // Relies on the restored fragment being in the container; findFragmentById returns
            // null otherwise.
            fragment.addConferenceFragmentListener(this);
        }

        updateOfflineStatus(!SubscriberErrorHandler.isOnline());
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        resultIntent.setAction(CONFERENCE);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void activeCallFABVisibility(boolean visible, int buttonState) {

    }

    @Override
    public void finishedVOIPCall() {

    }

    @Override
    public void publishLiveExtension(ExtensionDTO extension) {

    }

    @Override
    public void showInfo(int position, Serializable data) {
        Intent intent = new Intent(this, ContactCardActivity.class);
        // Forwards the tapped member's data under the same EXTRA_DATA key; the position argument
        // is not used here.
        intent.putExtra(EXTRA_DATA, data);
        startActivityForResult(intent, 1);
    }

    @Override
    public void callConference(String conferenceTelephoneNumber, String conferencePin) {
        // Dials only when both the number and the PIN are known; otherwise the call request is
        // ignored.
        if (conferencePin != null && conferenceTelephoneNumber != null) {
            NumberDTO numberDTO = Utils.createNumberDTO(conferenceTelephoneNumber, Utils.getLoggedInCountryCode());
            // Commas in a dial string are pauses, so the PIN is dialed after the number connects;
            // for example, number N and PIN 1234 dial as N,,1234.
            numberDTO.setNumber(numberDTO.getNumber()+",,"+conferencePin);
            CallHelper.call(this, numberDTO);
            StatisticsHelper.logCallConference();
        }
    }

}
