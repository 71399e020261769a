/*
 * Lets the user pick a sound for a queue and hands the choice back to the calling activity as a
 * result. onCreate reads the queue key and resolves it through the API client's cache. It also
 * reads the profile, the preselection pin and key, the header texts and whether this is the
 * waiting list, then builds the adapter over the shared soundDTOs list. Every onResume binds the
 * list view, rebuilds the action bar and reloads the sounds. Tapping a row finishes with RESULT_OK
 * and the sound under "SOUND". The adapter's play and pause buttons call back into play and pause,
 * which drive one shared MediaPlayer.
 */
package se.valtatix.android.otg.module.songpicker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.AudioUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.SoundDTO;
import se.valtatix.api.internal.entity.QueueEntityKey;

public class SongPickerActivity extends ValtatixActivity implements AdapterView.OnItemClickListener, SoundDTOAdapter.PlayPauseListener {

    private static final Logger LOG = LoggerFactory.getLogger(SongPickerActivity.class);

    /**
     * Intent extra keys read in onCreate; for EXTRA_WAITING only the presence of a string value
     * matters, the value itself is never read.
     */
    public static final String EXTRA_QUEUE = "EXTRA_QUEUE";
    public static final String EXTRA_PROFILE = "EXTRA_PROFILE";
    public static final String EXTRA_HEADER_TEXT = "EXTRA_HEADER_TEXT";
    public static final String EXTRA_HEADER_DESCRIPTION_TEXT = "EXTRA_HEADER_DESCRIPTION_TEXT";
    public static final String EXTRA_SELECTED_SONG_KEY = "EXTRA_SELECTED_SONG_KEY";
    public static final String EXTRA_SELECTED_SONG_PIN = "EXTRA_SELECTED_SONG_PIN";
    public static final String EXTRA_WAITING = "EXTRA_WAITING";
    ProfileDTO mProfileDTO;
    QueueDTO mQueueDTO;

    SoundDTOAdapter mSoundDTOAdapter;
    private MediaPlayer mMediaPlayer;
    /**
     * Shared by reference with the adapter; handleSounds rebuilds it in place, so the adapter sees
     * new rows after notifyDataSetChanged.
     */
    private List<SoundDTO> soundDTOs = new ArrayList<>();
    /**
     * Stays WELCOME unless EXTRA_WAITING is present, and must be settled before the adapter is
     * built in onCreate.
     */
    private Type type = Type.WELCOME;
    /**
     * Preselection values stay empty when their extras are absent; handleSounds compares them
     * against each welcome sound.
     */
    private String pin = "";
    private String key = "";
    private String header = "";
    private String headerDescription = "";
    /**
     * Placeholder row that handleSounds creates in WELCOME mode; onItemClick turns a tap on it
     * into a null result.
     */
    SoundDTO emptySound;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_waiting_music);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The queue arrives as a key rather than an object, so it has to be present in the API
            // cache; the adapter setup below calls getEditable on it.
            QueueEntityKey queueKey = (QueueEntityKey)bundle.getSerializable(EXTRA_QUEUE);
            mQueueDTO = ValtatixApplication.getAPIClient().getCache().getQueue(queueKey);
            mProfileDTO = (ProfileDTO)bundle.getSerializable(EXTRA_PROFILE);

            if(bundle.getString(EXTRA_SELECTED_SONG_PIN) != null) {
                pin = bundle.getString(EXTRA_SELECTED_SONG_PIN);
            }
            if(bundle.getString(EXTRA_SELECTED_SONG_KEY) != null) {
                key = bundle.getString(EXTRA_SELECTED_SONG_KEY);
            }
            if(bundle.getString(EXTRA_HEADER_TEXT) != null) {
                header = bundle.getString(EXTRA_HEADER_TEXT);
            }
            if(bundle.getString(EXTRA_WAITING) != null) {
                type = Type.WAITING;
            }
            // The help text view keeps its layout text unless a non-empty description is passed.
            if(bundle.getString(EXTRA_HEADER_DESCRIPTION_TEXT) != null) {
                headerDescription = bundle.getString(EXTRA_HEADER_DESCRIPTION_TEXT);
                if(headerDescription != null && !headerDescription.isEmpty()){
                    TextView textView = (TextView) findViewById(R.id.queue_waiting_sound_help_text_view);
                    textView.setText(headerDescription);
                }

            }
        }

        // WAITING lists show each sound's description instead of its name, and rows are greyed
        // when the queue is not editable.
        mSoundDTOAdapter = new SoundDTOAdapter(SongPickerActivity.this, soundDTOs, this, type == Type.WAITING);
        mSoundDTOAdapter.setInactiveButtons(!mQueueDTO.getEditable());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback does not continue once the screen is paused: the player is released and nulled,
        // so play creates a fresh one after resume.
        if(mMediaPlayer != null){
            if(mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
		// Runs on every resume, so the sound list is fetched again each time the activity returns
		// to the foreground.
		initializeGUI();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For a non-editable queue a tap only shows a snackbar; no result is set and the activity
        // stays open.
        if (!mQueueDTO.getEditable()) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.only_administrators), Snackbar.LENGTH_LONG).show();
        } else {

            // getItem returns null for positions outside the list; in that case the selection is
            // left unchanged.
            SoundDTO sound = (SoundDTO) mSoundDTOAdapter.getItem(position);

            if(sound != null) {
                mSoundDTOAdapter.setSelectedSound(sound);
            }
            mSoundDTOAdapter.notifyDataSetChanged();

            Intent intent = new Intent();

            // A missing item and the placeholder row both produce a null SOUND extra, meaning no
            // sound is chosen, but still with RESULT_OK.
            if (sound == null || sound.equals(emptySound)) {
                intent.putExtra("SOUND", (SoundDTO)null);
            } else {
                intent.putExtra("SOUND", sound);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Reuses a single player: on first use it is created and configured; afterwards it is stopped
     * if needed and reset to idle so that setDataSource may be called again. Sounds without a
     * playback URL are ignored.
     */
    @Override
    public void play(SoundDTO sound) {
        if (sound.getPlaybackURL() != null) {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                AudioUtils.configureMediaplayerAudioType(mMediaPlayer, true);
            } else {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                } else {
                    mMediaPlayer.reset();
                }
            }

            // The sound's playback URL is a path appended to a fixed base.
            String soundURL = "https://www1.voiceapp.example/" + sound.getPlaybackURL();

            SharedPreferences prefs = Utils.getMultiProcessSharedPreferences(getApplicationContext());
            // The stored session id travels as a JSESSIONID cookie on the media request; when none
            // is stored, string concatenation makes the cookie value the text "null".
            String sessionId = prefs.getString("tvx-session", null);

            Uri myUri = Uri.parse(soundURL);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Cookie", "JSESSIONID=" + sessionId);
            try {
                mMediaPlayer.setDataSource(getApplicationContext(), myUri, headers);
                mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    }
                });
                // The row is marked as playing only once asynchronous preparation has finished, so
                // the pause icon appears when the audio actually starts.
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mediaplayer) {
                        mediaplayer.start();
                        mSoundDTOAdapter.setPlayingSound(sound);
                        mSoundDTOAdapter.notifyDataSetChanged();
                    }
                });

                // Clearing the playing sound at the end of a track restores the play icon on that
                // row.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mSoundDTOAdapter.setPlayingSound(null);
                        mSoundDTOAdapter.notifyDataSetChanged();
                    }
                });

                // Returns at once; the prepared listener above starts playback later on its
                // callback.
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                // An IOException from setDataSource is only logged, and no row is marked as
                // playing.
                LOG.trace("Error playing SoundDTO", e);
            }
        }

    }

    @Override
    public void pause(SoundDTO sound) {
        // Acts only while audio is playing; the player is paused rather than reset, and a later
        // play call resets it.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mSoundDTOAdapter.setPlayingSound(null);
            mSoundDTOAdapter.notifyDataSetChanged();
        }

    }

    /**
     * WAITING lists come from the queue settings' waiting sounds, or an empty list when there are
     * no settings; WELCOME lists are requested from the API.
     */
    private void fetchSounds() {

        if(type != Type.WELCOME) {
            List<SoundDTO> list = new ArrayList<>();
            handleSounds((mQueueDTO.getSettings() == null ? list : mQueueDTO.getSettings().getWaitingSounds()));
        } else {
            // The request runs on the io scheduler and its result is delivered on the main thread,
            // so handleSounds may touch the adapter directly.
            ValtatixApplication.getAPIClient()
                .getSounds()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<SoundDTO>>() {
                    @Override
                    public void onSuccess(List<SoundDTO> sounds) {
                        handleSounds(sounds);

                        if(SongPickerActivity.this != null) {
                            SubscriberErrorHandler.okRequest(SongPickerActivity.this);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Failures are passed to SubscriberErrorHandler, and the list keeps
                        // whatever rows it already had.
                        SubscriberErrorHandler.handleThrowable(SongPickerActivity.this, LOG, throwable);
                    }
                });
        }
    }


    /**
     * Rebuilds soundDTOs and marks the preselected sound. Example: in WELCOME mode, three fetched
     * sounds give four rows, with the placeholder at position 0.
     */
    private void handleSounds(List<SoundDTO> sounds) {
        // sounds are fetched again on every resume, so start from an empty list
        soundDTOs.clear();

        if(type == Type.WELCOME) {
            //we have to add an empty sound to the list since it is possible not to have one selected
            emptySound = new SoundDTO();
            emptySound.setName(getString(R.string.queue_no_welcoming_sound));
            soundDTOs.add(emptySound);
        }
        for (SoundDTO sound : sounds) {
            soundDTOs.add(sound);
            if(type == Type.WELCOME) {
                // A welcome sound is selected when its recording PIN equals pin or its key matches
                // key ignoring case; each match overwrites the previous one, so the last matching
                // sound wins.
                if ( (pin != null && sound.getRecordingPIN().equals(pin)) || (key != null && sound.getKey().getKey().equalsIgnoreCase(key) ) )
                    mSoundDTOAdapter.setSelectedSound(sound);
            }
            else {
                // Waiting sounds are matched by key against the queue's current waiting sound.
                if(mQueueDTO.getWaitingSound() != null && mQueueDTO.getWaitingSound().getKey() != null && mQueueDTO.getWaitingSound().getKey().equals(sound.getKey())) {
                    mSoundDTOAdapter.setSelectedSound(sound);
                }
            }
        }
        mSoundDTOAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

	/**
	 * The adapter and click listener are rebound on each resume, and the fetch comes last so its
	 * results land in a list that is already bound.
	 */
	private void initializeGUI() {
        ListView listView = (ListView)findViewById(R.id.listView);

        listView.setAdapter(mSoundDTOAdapter);
        listView.setOnItemClickListener(this);

        updateOfflineStatus(!SubscriberErrorHandler.isOnline());
        initActionBar(true);
        fetchSounds();

	}

	/**
	 * Replaces the default title and home views with a custom layout; the header text overrides
	 * the layout text only when non-empty.
	 */
	protected void initActionBar(boolean backButton) {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar_custom_layout, null);


        setupBackButton(v);

		if(!header.isEmpty()) {
			((TextView)v.findViewById(R.id.actionbar_lvl2_text)).setText(header);
		}
        ((TextView)v.findViewById(R.id.actionbar_operator_note)).setVisibility(View.GONE);
        ((LinearLayout)v.findViewById(R.id.edit_press_area)).setVisibility(View.INVISIBLE);

		mActionBar.setCustomView(v);
		mActionBar.setDisplayShowCustomEnabled(true);

		// Remove the inset of the actionbar contents
		final Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
		parent.setContentInsetsAbsolute(0, 0);
        // Runs after the custom view is installed; initializeGUI also calls it just before this
        // method.
        updateOfflineStatus(!SubscriberErrorHandler.isOnline());
	}


    /**
     * WAITING lists the queue's waiting sounds labelled by description; WELCOME lists API sounds
     * plus a "no sound" placeholder.
     */
    public enum Type {WAITING, WELCOME}
}
