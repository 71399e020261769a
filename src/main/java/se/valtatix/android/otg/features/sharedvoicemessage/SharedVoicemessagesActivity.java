/*
 * Shows one shared voicemail box in a single fragment screen. onCreate takes the voicemail passed
 * in the launching intent and swaps it for the copy held in the API client cache. On first
 * creation it hands that voicemail's key to a SharedVoiceMessageFragment. Backing out always
 * reports RESULT_CANCELED, and the call-related callbacks of ActiveCallActivity are left empty.
 */
package se.valtatix.android.otg.features.sharedvoicemessage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.activity.ActiveCallActivity;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;

public class SharedVoicemessagesActivity extends ActiveCallActivity {
    /**
     * One key name serves two purposes: the incoming intent extra holds a whole VoicemailDTO,
     * while the fragment argument holds only its key.
     */
    public static final String EXTRA_DATA = "DATA";
    private VoicemailDTO voicemailDTO;
    private final Logger LOG = LoggerFactory.getLogger(SharedVoicemessagesActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharedvoicemessages);
        ButterKnife.bind(this);
        voicemailDTO = (VoicemailDTO) getIntent().getSerializableExtra(EXTRA_DATA);
        // The intent copy is used only for its key, so the shown state comes from the cache rather
        // than from the serialized extra.
        voicemailDTO = ValtatixApplication.getAPIClient().getCache().getVoicemail(voicemailDTO.getKey());

        // After a recreation the fragment manager restores the existing fragment, so adding
        // another here would stack a second one in the container.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Bundle data = new Bundle();
            data.putSerializable(EXTRA_DATA, voicemailDTO.getKey());
            SharedVoiceMessageFragment fragment = new SharedVoiceMessageFragment();
            fragment.setArguments(data);
            transaction.add(R.id.shared_vm_fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * These are no-ops: this screen ignores the active-call button, live extension updates and the
     * end of a VOIP call.
     */
    @Override
    public void activeCallFABVisibility(boolean visible, int animationDuration) {

    }

    @Override
    public void publishLiveExtension(ExtensionDTO liveExtension) {
    }

    @Override
    public void finishedVOIPCall() {
    }
}
