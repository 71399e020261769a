/*
 * Shows a queue's welcome-sound setting for each of its profiles and saves a newly picked sound.
 * setQueueInfo rebuilds the settings list behind the adapter: one row per profile, or a single
 * open row when the queue has no profiles. Tapping row 0 opens the song picker (request 1), and
 * any other row opens the profile-not-available screen for that profile (request 2).
 * onActivityResult writes the picked sound into row 0 at once, then sends a queue built by
 * createEmptyQueueWithKeyFromQueueDTO with the new sound through updateQueueDTO, whose success
 * copies the server's welcome sound back into mQueueDTO.
 */
package se.valtatix.android.otg.features.queue.welcoming;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.queue.QueueActivity;
import se.valtatix.android.otg.features.queue.welcoming.profilenotavailable.QueueWelcomingProfileNotAvaliableActivity;
import se.valtatix.android.otg.module.songpicker.SongPickerActivity;
import se.valtatix.android.otg.shared.adapter.KeyValueAdapter;
import se.valtatix.android.otg.shared.utils.QueueUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.SoundDTO;

public class QueueWelcomingActivity extends QueueActivity {

    private static final Logger LOG = LoggerFactory.getLogger(QueueWelcomingActivity.class);
    private View mSettingsPressArea;
    private AtomicReference<KeyValueAdapter> mAdapter = new AtomicReference<>();
    /**
     * Backing list handed to the adapter, so rows change by editing this list and then calling
     * notifyDataSetChanged.
     */
    List<Pair<String, String>> settings;
    /**
     * Profiles of the last queue passed to setQueueInfo; when it is non-empty, row index equals
     * profile index.
     */
    private List<ProfileDTO> profiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_welcoming);

        View manageSoundButton = findViewById(R.id.manage_sound_button);
        ((TextView) manageSoundButton.findViewById(R.id.key)).setText(getString(R.string.queue_managage_your_sounds));
        manageSoundButton.findViewById(R.id.value).setVisibility(View.GONE);
        manageSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QueueWelcomingActivity.this, QueueSoundManager.class);
                startActivity(intent);
            }
        });


        settings = new LinkedList<Pair<String, String>>();

        ListView llv = findViewById(R.id.activity_queue_welcoming_list);
        KeyValueAdapter keyValueAdapter = new KeyValueAdapter(QueueWelcomingActivity.this, settings);

        mAdapter.set(keyValueAdapter);
        llv.setAdapter(mAdapter.get());

        llv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row 0 is either the first profile or, with no profiles, the single open row; in
                // both cases it edits the queue's welcome sound.
                if (position == 0) {
                    Intent intent = new Intent(QueueWelcomingActivity.this, SongPickerActivity.class);
                    // The picker header takes the first profile's description, or the open label
                    // when there are no profiles, matching the label shown on row 0.
                    intent.putExtra("EXTRA_HEADER_TEXT", (profiles != null && profiles.size() > 0) ? profiles.get(0).getDescription() : getString(R.string.open));
                    intent.putExtra("EXTRA_HEADER_DESCRIPTION_TEXT", getString(R.string.queue_select_welcoming_sound_description));
                    if (mQueueDTO.getWelcomeSound() != null) {
                        // The current sound's recording PIN is passed so the picker can mark it;
                        // it is left out when the queue has no welcome sound.
                        intent.putExtra("EXTRA_SELECTED_SONG_PIN", mQueueDTO.getWelcomeSound().getRecordingPIN());
                    }
                    intent.putExtra("EXTRA_QUEUE", mQueueDTO.getKey());
                    startActivityForResult(intent, 1);
                } else {
                    // Settings were built from profiles in the same order, so position indexes
                    // profiles; for example, row 2 opens profiles.get(2).
                    ProfileDTO profile = profiles.get(position);
                    Intent intent = new Intent(QueueWelcomingActivity.this, QueueWelcomingProfileNotAvaliableActivity.class);
                    intent.putExtra("DATA_PROFILE", profile);
                    intent.putExtra("DATA_QUEUE", mQueueDTO.getKey());
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    /**
     * Builds the custom action bar with a back button, title and offline indicator. The edit press
     * area is INVISIBLE, so it keeps its space in the layout but is neither seen nor clickable.
     */
    @Override
    protected void initActionBar(QueueDTO queue) {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);

        setupBackButton(view);

        ((TextView) view.findViewById(R.id.actionbar_lvl2_text)).setText(R.string.queue_welcoming_message);

        ((TextView) view.findViewById(R.id.actionbar_operator_note)).setVisibility(View.GONE);

        mSettingsPressArea = view.findViewById(R.id.edit_press_area);
        mSettingsPressArea.setVisibility(View.INVISIBLE);

        mActionBar.setCustomView(view);
        mActionBar.setDisplayShowCustomEnabled(true);
        Toolbar toolbar = (Toolbar) mActionBar.getCustomView().getParent();
        toolbar.setContentInsetsAbsolute(0, 0);

        updateOfflineStatus(!SubscriberErrorHandler.isOnline());

    }


    /**
     * A null queue leaves the rows as they were; otherwise the list is cleared and refilled, so
     * repeated calls never duplicate rows.
     */
    @Override
    protected void setQueueInfo(QueueDTO queueDTO) {
        if (queueDTO != null) {
            settings.clear();
            profiles = queueDTO.getProfiles();
            if (profiles != null && profiles.size() > 0) {
                for (ProfileDTO p : profiles) {

                    String soundValue;
                    // An available profile shows the queue's welcome sound name, or the no-sound
                    // text when none is set.
                    if (p.getAvailable()) {
                        soundValue = (queueDTO.getWelcomeSound() != null ? queueDTO.getWelcomeSound().getName() : getString(R.string.queue_no_welcoming_sound));
                    } else {

                        // An unavailable profile shows how its calls are handled instead; any
                        // method other than the two checked falls through to the forward-call
                        // text.
                        QueueUtils.WelcomeHandlingMethod missedCallHandling = QueueUtils.getWelcomeHandlingMethodForProfile(p);
                        if (missedCallHandling == QueueUtils.WelcomeHandlingMethod.PLAY_SOUND_AND_REDIRECT_TO_SHARED_VOICEMAIL) {
                            soundValue = "Play sound and forward";
                        } else if (missedCallHandling == QueueUtils.WelcomeHandlingMethod.PLAY_SOUND_AND_HANGUP) {
                            soundValue = getString(R.string.queue_play_sound_and_hangup);
                        } else {
                            soundValue = getString(R.string.queue_forward_call);
                        }

                    }

                    settings.add(new Pair<String, String>(p.getDescription(), soundValue));
                }
            } else {
                // With no profiles there is exactly one row, labelled open, showing the welcome
                // sound or the no-sound text.
                String value = (queueDTO.getWelcomeSound() != null ? queueDTO.getWelcomeSound().getName() : getString(R.string.queue_no_welcoming_sound));
                settings.add(new Pair<String, String>(getString(R.string.open), value));
            }

            mAdapter.get().notifyDataSetChanged();

        }
    }

    /**
     * Replaces only the value of row 0 and keeps its label; a new Pair is needed because
     * android.util.Pair fields are final. It needs at least one row, which setQueueInfo adds for
     * any non-null queue.
     */
    private void updateAvaliableProfile(String string) {
        Pair oldAvailableProfile = (Pair) mAdapter.get().getItem(0);
        Pair newProfile = new Pair(oldAvailableProfile.first, string);
        settings.set(0, newProfile);
        mAdapter.get().notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK with a null SOUND extra clears the setting: row 0 shows the no-sound text
        // and null is sent as the welcome sound.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                SoundDTO soundDTO = (SoundDTO) data.getExtras().getSerializable("SOUND");
                if (soundDTO != null) {
                    updateAvaliableProfile(soundDTO.getName());
                } else {
                    updateAvaliableProfile(getString(R.string.queue_no_welcoming_sound));
                }

                // Row 0 changes before the server call, so the list shows the choice even if the
                // request fails; onError then reports through the handler, and mQueueDTO keeps its
                // old sound.
                QueueDTO queue = createEmptyQueueWithKeyFromQueueDTO(mQueueDTO);
                queue.setWelcomeSound(soundDTO);
                updateQueueDTO(queue);

            }
        } else if (requestCode == 2) {
            // Whatever the result code, the rows are rebuilt from mQueueDTO after the profile
            // screen returns.
            setQueueInfo(mQueueDTO);

        }
    }


    /**
     * On success only the welcome sound from the response is copied into mQueueDTO; the response's
     * other fields are not applied.
     */
    @Override
    protected void updateQueueDTO(QueueDTO queueDTO) {

        ValtatixApplication.getAPIClient().updateQueueDTO(queueDTO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<QueueDTO>(){
                    @Override
                    public void onSuccess(QueueDTO queueDTO) {
                        mQueueDTO.setWelcomeSound(queueDTO.getWelcomeSound());
                        SubscriberErrorHandler.okRequest(QueueWelcomingActivity.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        SubscriberErrorHandler.handleThrowable(QueueWelcomingActivity.this, LOG, e);
                    }
                });

    }
}
