/*
 * Streams one recorded sound from a remote URL with a session cookie and plays it, and lets the
 * user rename it (saved on the server) or delete it. The current sound arrives as a serialized
 * SoundDTO in the launching intent. A small state machine (DOWNLOADING, STOPPED, PLAYING, ERROR)
 * gates every player action. MediaPlayer callbacks and button clicks move it between states. While
 * playing, a Handler loop refreshes the seek bar and elapsed-time label every 100 ms. The player
 * is released in onPause and rebuilt by a fresh download in onResume.
 */
package se.valtatix.android.otg.features.queue.welcoming;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.dialog.StringEditDialog;
import se.valtatix.android.otg.shared.utils.AudioUtils;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.SoundDTO;

/**
 * One activity instance handles all of its own clicks (rename pen, delete, save area and play
 * button) in a single onClick that dispatches on view id.
 */
public class SoundPlayerActivity extends ValtatixActivity implements View.OnClickListener {

    private static final Logger LOG = LoggerFactory.getLogger(SoundPlayerActivity.class);

    /**
     * ERROR is terminal: setState ignores every request once it is reached, and onResume will not
     * start a new download from it.
     */
    private enum State {DOWNLOADING, STOPPED, PLAYING, ERROR}

    /**
     * Starts as DOWNLOADING because onCreate begins preparing the player immediately, and play
     * clicks are ignored until onPrepared moves it to STOPPED.
     */
    private State currentState = State.DOWNLOADING;

    /**
     * Intent extra key under which the caller must put a Serializable SoundDTO; without it the
     * activity finishes at once.
     */
    public static final String DATA_SOUND_DTO = "DATA_SOUNDDTO";

    private View mSettingsPressArea;

    private SoundDTO soundDTO;

    private MediaPlayer mMediaPlayer;
    /**
     * Holds the current progress-update loop so stopSeekBar can remove exactly that callback from
     * mHandler.
     */
    private Runnable runnable;

    private SeekBar mSeekBar;
    private ImageView play;
    /**
     * Created on the main thread, so the posted progress runnable touches the views on the UI
     * thread.
     */
    private final Handler mHandler = new Handler();

    private TextView name;
    private TextView time;
    private View pen;
    private Button deleteButton;


    /**
     * Finishes immediately when no sound was passed, and returns before initActionBar, which would
     * dereference soundDTO.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            soundDTO = (SoundDTO) extras.getSerializable(DATA_SOUND_DTO);
        }

        setContentView(R.layout.activity_sound_player);

        name = (TextView) findViewById(R.id.activity_queue_info_name_value);

        pen = findViewById(R.id.activity_queue_info_name_edit_button);
        pen.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);

        play = (ImageView) findViewById(R.id.play);
        play.setOnClickListener(this);

        time = (TextView) findViewById(R.id.duration);
        mSeekBar = (SeekBar) findViewById(R.id.graph);
        // Consume all touches so the user cannot seek manually
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (soundDTO != null) {
            name.setText(soundDTO.getName());
            download(soundDTO);
        } else {
            finish();
            return;
        }

        // initActionBar reads soundDTO's name, so it is only reached when a sound is present.
        initActionBar(true);
    }

    /**
     * Builds a custom toolbar with a back button, the sound name and a hidden save area; the back
     * button and its surrounding area share one listener so either triggers onBackPressed.
     */
    protected void initActionBar(boolean withSettings) {
        mActionBar = getSupportActionBar();

        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);


        View backButtonArea = view.findViewById(R.id.toolbar_back_button_area);
        ImageView backButton = (ImageView) view.findViewById(R.id.toolbar_back_button);
        backButton.setVisibility(View.VISIBLE);
        View.OnClickListener onBackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        backButton.setOnClickListener(onBackClickListener);
        backButtonArea.setOnClickListener(onBackClickListener);

        ((TextView) view.findViewById(R.id.actionbar_lvl2_text)).setText(soundDTO.getName());
        view.findViewById(R.id.actionbar_operator_note).setVisibility(View.GONE);

        mActionBar.setCustomView(view);
        mActionBar.setDisplayShowCustomEnabled(true);

        Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);

        // Shows the offline indicator when SubscriberErrorHandler reports no connectivity at the
        // time the bar is built.
        updateOfflineStatus(!SubscriberErrorHandler.isOnline());

        view.findViewById(R.id.edit_press_area).setVisibility(View.VISIBLE);
        mSettingsPressArea = view.findViewById(R.id.edit_press_area);
        // The save area stays invisible until a rename succeeds in the edit dialog, so there is
        // nothing to send before the name changes.
        mSettingsPressArea.setVisibility(View.INVISIBLE);
        mSettingsPressArea.setOnClickListener(this);

        view.findViewById(R.id.actionbar_edit_image).setVisibility(View.GONE);
        view.findViewById(R.id.actionbar_edit_text).setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View view) {
        // The rename only changes the local DTO and label; the server sees it only when the save
        // area is clicked, which calls updateSound.
        if (view.getId() == pen.getId()) {

            new StringEditDialog(this, soundDTO.getName(), new StringEditDialog.OnStringUpdatedListener() {
                @Override
                public void onStringUpdated(String s) {
                    if (s.isEmpty()) {
                        Snackbar.make(findViewById(android.R.id.content), "No name entered", Snackbar.LENGTH_LONG).show();
                    } else {
                        mSettingsPressArea.setVisibility(View.VISIBLE);
                        soundDTO.setName(s);
                        name.setText(s);
                    }
                }

                @Override
                public void onStringSet(String s) {

                }
            });
        } else if (view.getId() == deleteButton.getId()) {
            deleteSound(soundDTO);
        } else if (view.getId() == mSettingsPressArea.getId()) {
            updateSound(soundDTO);
        } else if (view.getId() == play.getId()) {
            // Toggles between STOPPED and PLAYING; clicks in DOWNLOADING or ERROR do nothing.
            if (currentState == State.STOPPED)
                setState(State.PLAYING);
            else if (currentState == State.PLAYING)
                setState(State.STOPPED);
            else if (currentState == State.DOWNLOADING) {
                // ignore click
            }
        }
    }

    /**
     * Legal transitions are STOPPED to PLAYING (needs a non-null player), anything to STOPPED, and
     * anything to ERROR; a PLAYING request from any other state is dropped. Example: a click
     * during download never reaches start() because currentState is DOWNLOADING.
     */
    private void setState(State newState) {
        if (currentState == State.ERROR) return;

        if (newState == State.PLAYING) {
            if (currentState != State.STOPPED) return;

            if (mMediaPlayer == null) return;

            mMediaPlayer.start();
            currentState = newState;
            startSeekBar();
        } else if (newState == State.STOPPED) {
            if (currentState == State.PLAYING) {
                stopSeekBar();
                if (mMediaPlayer == null) return;

                if (mMediaPlayer.isPlaying()) {
                    // Rewinding before pausing makes the next start play from the beginning, so
                    // play acts as play/stop, not pause/resume.
                    mMediaPlayer.seekTo(0);
                    mMediaPlayer.pause();
                }
            }
            currentState = newState;
        } else if (newState == State.ERROR) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.service_unknown_error_msg), Snackbar.LENGTH_LONG).show();
            currentState = newState;
        }
    }

    /**
     * Deletes by key on the IO scheduler and handles the result on the main thread; true closes
     * the activity, false or an error shows a generic message and keeps it open.
     */
    private void deleteSound(SoundDTO sound) {
        getAPIClient().doDeleteSound(sound.getKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (aBoolean)
                            finish();
                        else
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.service_unknown_error_msg), Snackbar.LENGTH_LONG).show();

                        SubscriberErrorHandler.okRequest(SoundPlayerActivity.this);
                    }

                    @Override
                    public void onError(Throwable error) {
                        SubscriberErrorHandler.handleThrowable(SoundPlayerActivity.this, LOG, error);
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.service_unknown_error_msg), Snackbar.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Sends the whole DTO, including any new name, and closes the activity only when the server
     * returns true.
     */
    private void updateSound(SoundDTO sound) {
        getAPIClient().doUpdateSound(sound)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (aBoolean)
                            finish();
                        else
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.service_unknown_error_msg), Snackbar.LENGTH_LONG).show();

                        SubscriberErrorHandler.okRequest(SoundPlayerActivity.this);
                    }

                    @Override
                    public void onError(Throwable error) {
                        SubscriberErrorHandler.handleThrowable(SoundPlayerActivity.this, LOG, error);
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.service_unknown_error_msg), Snackbar.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Creates or resets the player, points it at the streaming URL and prepares it asynchronously;
     * when the DTO has no playback URL the player controls are hidden and a missing-sound text is
     * shown instead.
     */
    private void download(SoundDTO dto) {
        if (dto.getPlaybackURL() != null) {
            // A reused player must be reset before setDataSource, because setDataSource is only
            // valid in the idle state.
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

            // Dims the play button to 10% opacity while downloading; buffering updates then raise
            // it and onPrepared restores full opacity.
            play.setAlpha(0.1f);

            String url = "https://www1.voiceservice.example/" + dto.getPlaybackURL();

            //get cookie
            SharedPreferences mSharedPreferences = Utils.getMultiProcessSharedPreferences(getApplicationContext());
            String cookie = mSharedPreferences.getString("tvx-session", null);


            Uri file = Uri.parse(url);
            HashMap<String, String> headers = new HashMap<String, String>();
            // The stored session value is sent as a JSESSIONID cookie so the server accepts the
            // stream request.
            headers.put("Cookie", "JSESSIONID=" + cookie);


            try {

                mMediaPlayer.setDataSource(getApplicationContext(), file, headers);

                mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    public void onBufferingUpdate(MediaPlayer mp, int i) {
                        // Buffering percent maps directly to opacity, e.g. 50% buffered gives
                        // alpha 0.5.
                        play.setAlpha(i / 100f);
                    }
                });

                // Preparation finishing is what moves DOWNLOADING to STOPPED and enables the play
                // button.
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        play.setAlpha(1f);
                        setState(State.STOPPED);
                    }
                });


                // On natural end the state returns to STOPPED, which resets the seek bar and shows
                // the full duration again.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        setState(State.STOPPED);
                    }
                });


                // Returns at once; the result arrives through onPrepared, so the UI thread is not
                // blocked by the network.
                mMediaPlayer.prepareAsync();

            } catch (IOException e) {
                LOG.trace("Error playing sound", e);
                setState(State.ERROR);
            }
        } else {
            play.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.GONE);
            time.setText(getString(R.string.queue_sound_is_missing));
        }
    }

    /**
     * Restores the play icon, clears progress, shows the total length and cancels the update loop.
     * getDuration is in milliseconds, e.g. 65400 ms shows as 65 seconds.
     */
    private void stopSeekBar() {
        play.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_circle_outline_black_24dp));
        mSeekBar.setProgress(0);
        int duration = mMediaPlayer == null || mMediaPlayer.getDuration() == 0 ? 0 : mMediaPlayer.getDuration() / 1000; // In seconds
        DateFormatHelper.Duration time = new DateFormatHelper.Duration(duration);
        this.time.setText(time.getString(DateFormatHelper.Duration.FormatType.COLON));
        mHandler.removeCallbacks(runnable);
    }

    /**
     * The seek bar range is the track length in milliseconds and its progress is the player
     * position. The label instead counts seconds of wall-clock time since start, e.g. 2500 ms
     * elapsed shows 2.
     */
    private void startSeekBar() {
        play.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_stop_black_24dp));
        final long startTime = System.currentTimeMillis();

        DateFormatHelper.Duration time = new DateFormatHelper.Duration(0);
        this.time.setText(time.getString(DateFormatHelper.Duration.FormatType.COLON));

        mSeekBar.setProgress(0);
        mSeekBar.setMax(mMediaPlayer.getDuration());
        runnable = new Runnable() {
            public void run() {
                // Stops the loop once onPause has released the player and nulled the field.
                if (mMediaPlayer == null) return;

                long millis = System.currentTimeMillis() - startTime;
                int seconds = (int) (millis / 1000);
                mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                // Re-posts itself each 100 ms until stopSeekBar removes it.
                mHandler.postDelayed(runnable, 100);

                DateFormatHelper.Duration time = new DateFormatHelper.Duration(seconds);
                SoundPlayerActivity.this.time.setText(time.getString(DateFormatHelper.Duration.FormatType.COLON));
            }
        };
        mHandler.postDelayed(runnable, 100);
    }

    /**
     * Releases the media player when the activity is paused
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mMediaPlayer != null) {
            // Stopping first cancels the progress loop and resets the icon before the player is
            // released and dropped.
            setState(State.STOPPED);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A player released in onPause is rebuilt by downloading again, which also sets the state
        // back to DOWNLOADING so play clicks wait for onPrepared.
        if (mMediaPlayer == null && soundDTO != null && currentState != State.ERROR) {
            currentState = State.DOWNLOADING;
            download(soundDTO);
        }
    }
}
