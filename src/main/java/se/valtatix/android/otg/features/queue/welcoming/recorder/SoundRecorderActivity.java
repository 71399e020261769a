/*
 * Records a short sound clip from the microphone, plays it back and uploads it with a user-chosen
 * name. A tap on the round button drives a small state machine (NONE, RECORDING, DONE, PLAYING):
 * setState stops whatever the old state was running, starts the new one and redraws the button.
 * While recording or playing, one Handler runnable repeats every 50 ms to update the time text,
 * the level balls or the seek bar. Saving goes from the action bar's edit area to a name dialog,
 * then to an upload; the back key warns while a recording is active or an unsaved take exists.
 * initActionBar must run in onCreate before any state change, because enableSaveButton uses the
 * view it creates.
 */
package se.valtatix.android.otg.features.queue.welcoming.recorder;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.dialog.StringEditDialog;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.SoundDTO;

public class SoundRecorderActivity extends ValtatixActivity implements View.OnClickListener {
    private static final Logger LOG = LoggerFactory.getLogger(SoundRecorderActivity.class);

    /**
     * NONE is only the starting state: the button cycle in onClick never leads back to it.
     */
    private enum State {NONE, RECORDING, DONE, PLAYING}

    private State mCurrencState = State.NONE;

    /**
     * One path in the cache directory holds the current take; each new recording overwrites it,
     * and playback and upload both read from it.
     */
    private String mFileName;
    /**
     * Non-null from startRecording until the delayed release in stopRecording; onBackPressed and
     * onPause treat non-null as "recording in progress".
     */
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;

    /**
     * True while a finished take exists (DONE or PLAYING), which is also when the save area is
     * visible.
     */
    private boolean mSaveable = false;
    /**
     * Set true as soon as an upload is requested and reset to false if it fails, so the back-key
     * warning comes back after a failed save.
     */
    private boolean mSaved = false;

    private ImageView rc, ball1, ball2, ball3;
    private ValtatixTextView time;
    private View balls, graph;
    private SeekBar seekbar;
    /**
     * Runs on the thread that created the activity, so the clock runnables can touch views
     * directly.
     */
    private final Handler handler = new Handler();
    /**
     * Shared by the recording and playback clocks; only one runs at a time, and each stop method
     * removes whichever is current.
     */
    private Runnable recRunnable;

    /**
     * Assigned in initActionBar; it is the save button, shown only when a take can be saved.
     */
    private View mSettingsPressArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_recorder);
        mFileName = getCacheDir() + "recording.tmp";
        time = (ValtatixTextView) findViewById(R.id.time);
        rc = (ImageView) findViewById(R.id.record_circle);
        rc.setOnClickListener(this);
        ball1 = (ImageView) findViewById(R.id.ball_1);
        ball2 = (ImageView) findViewById(R.id.ball_2);
        ball3 = (ImageView) findViewById(R.id.ball_3);
        balls = findViewById(R.id.balls);
        graph = findViewById(R.id.graph);
        seekbar = (SeekBar) findViewById(R.id.seekbar);

        initActionBar(true);
    }

    @Override
    public void onClick(View v) {
        // Taps cycle NONE → RECORDING → DONE → PLAYING → DONE, so after the first take the button
        // switches between play and stop.
        if (v.getId() == rc.getId()) {
            switch (mCurrencState) {
                case NONE:
                    setState(State.RECORDING);
                    break;
                case RECORDING:
                    setState(State.DONE);
                    break;
                case DONE:
                    setState(State.PLAYING);
                    break;
                case PLAYING:
                    setState(State.DONE);
                    break;
            }
        }
    }

    /**
     * Each case first stops the activity of the old state, then starts the new one, and only then
     * stores the new state. The order matters because the stop calls check mCurrencState, which
     * must still hold the old value.
     */
    private void setState(State s) {
        switch (s) {
            case NONE:
                if (mCurrencState == State.RECORDING) {
                    stopRecording();
                }
                if (mCurrencState == State.PLAYING) {
                    stopPlaying();
                }
                enableSaveButton(false);
                break;
            case RECORDING:
                if (mCurrencState == State.PLAYING) {
                    stopPlaying();
                }
                startRecording();
                enableSaveButton(false);
                break;
            case DONE:
                if (mCurrencState == State.RECORDING) {
                    stopRecording();
                }
                if (mCurrencState == State.PLAYING) {
                    stopPlaying();
                }
                enableSaveButton(true);
                break;
            case PLAYING:
                if (mCurrencState == State.RECORDING) {
                    stopRecording();
                }
                // Stopping the recorder here only schedules its release 150 ms later, while
                // playback of the same file starts at once.
                startPlaying();
                enableSaveButton(true);
                break;
        }
        mCurrencState = s;
        setRecordButton(mCurrencState);
    }

    private void setRecordButton(final State state) {
        Drawable rb = rc.getBackground();
        switch (state) {
            case NONE:
                rc.setImageResource(R.drawable.ic_mic_white_24dp);
                rb.setColorFilter(getResources().getColor(R.color.app_notification_red), PorterDuff.Mode.SRC_ATOP);
                break;
            case RECORDING:
                rc.setImageResource(R.drawable.ic_stop_white_24dp);
                rb.setColorFilter(getResources().getColor(R.color.app_light_grey), PorterDuff.Mode.SRC_ATOP);
                break;
            case DONE:
                // The level balls give way to the graph once a take exists; no other case in this
                // method changes these two views.
                balls.setVisibility(View.INVISIBLE);
                graph.setVisibility(View.VISIBLE);
                rc.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                rb.setColorFilter(getResources().getColor(R.color.flow_blue), PorterDuff.Mode.SRC_ATOP);
                break;
            case PLAYING:
                rc.setImageResource(R.drawable.ic_stop_white_24dp);
                rb.setColorFilter(getResources().getColor(R.color.app_light_grey), PorterDuff.Mode.SRC_ATOP);
                break;
        }
    }

    private void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            // If prepare fails, the recorder is released and set to null and no clock starts, so
            // ballControl is never called without a recorder.
            mRecorder.prepare();
        } catch (IOException e) {
            LOG.trace("error preparing recorder", e);
            mRecorder.release();
            mRecorder = null;
            return;
        }

        // This only runs when prepare() succeeded above.
        mRecorder.start();
        startRecClock();
    }

    private void stopRecording() {
        // The clock is stopped first, so ballControl cannot run after mRecorder is set to null
        // below.
        stopRecClock();
        // The recorder keeps running for another 150 ms before it is stopped and released;
        // mRecorder stays non-null until then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (null != mRecorder) {
                    try {
                        // stop() throws RuntimeException when no valid audio was captured, for
                        // example after a very short take. The recorder is released either way.
                        mRecorder.stop();
                    } catch (RuntimeException e) {
                        LOG.trace("stop recording", e);
                    }
                    mRecorder.release();
                    mRecorder = null;
                }

            }
        }, 150);
    }

    private void startPlaying() {
        mPlayer = new MediaPlayer();
        // When the clip reaches its end, the state goes back to DONE, which releases the player
        // and resets the seek bar.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(State.DONE);
            }
        });

        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
            // The clock starts only after start(), because startPlayClock reads the duration from
            // the prepared player.
            startPlayClock();
        } catch (IOException e) {
            LOG.trace("Error playing sound", e);
        }
    }

    private void stopPlaying() {
        stopPlayClock();

        if (mPlayer != null)
            mPlayer.release();

        mPlayer = null;
    }

    @Override
    public void onBackPressed() {
        // A non-null recorder means a take is in progress (or its delayed release is still
        // pending); confirming stops it and closes the activity.
        if (mRecorder != null) {
            AlertDialog.Builder warning = new AlertDialog.Builder(this);
            warning.setMessage(R.string.queue_sound_is_recording).setTitle(R.string.queue_abort_sound_recording);
            warning.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    stopRecording();
                    finish();
                }
            });
            warning.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = warning.create();
            alert.show();
        } else if (mSaveable && (!mSaved)) {
            AlertDialog.Builder warning = new AlertDialog.Builder(this);
            warning.setMessage(R.string.queue_abort_without_saving_sound).setTitle(R.string.queue_abort_without_saving_sound);
            warning.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            warning.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = warning.create();
            alert.show();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Every 50 ms the elapsed wall-clock time is turned into whole seconds and shown; for example,
     * 61 500 ms becomes 61 seconds before formatting.
     */
    private void startRecClock() {
        time.setText("00:00");
        final long startTime = System.currentTimeMillis();
        recRunnable = new Runnable() {
            @Override
            public void run() {
                long millis = System.currentTimeMillis() - startTime;
                int seconds = (int) (millis / 1000);
                DateFormatHelper.Duration duration = new DateFormatHelper.Duration(seconds);
                time.setText(duration.getString(DateFormatHelper.Duration.FormatType.COLON));
                ballControl();
                handler.postDelayed(recRunnable, 50);
            }
        };
        handler.postDelayed(recRunnable, 50);
    }

    private void ballControl() {
        // The peak level since the last call is scaled to 0..1 and turned into both size and
        // opacity. For example, a peak of half of Short.MAX_VALUE gives amp 0.5, (int)(13.0) = 13,
        // and a size of 28 + 26 = 54. Silence gives 28, and full scale gives 80.
        double amp = mRecorder.getMaxAmplitude() / (double) Short.MAX_VALUE;
        int size = 28 + ((int) (amp * 26)) * 2;
        int s = size;
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(s, s);
        ball1.setAlpha((float) amp);
        ball1.setLayoutParams(llp);
        ball2.setAlpha((float) amp);
        ball2.setLayoutParams(llp);
        ball3.setAlpha((float) amp);
        ball3.setLayoutParams(llp);
    }

    private void stopRecClock() {
        handler.removeCallbacks(recRunnable);
    }

    /**
     * The seek bar works in milliseconds: its maximum is the clip length, and each tick sets its
     * progress to the current position.
     */
    private void startPlayClock() {
        seekbar.setProgress(0);
        seekbar.setMax(mPlayer.getDuration());
        int totalDuration = mPlayer.getDuration();

        DateFormatHelper.Duration duration = new DateFormatHelper.Duration(totalDuration / 1000);
        final String totalDurationString = duration.getString(DateFormatHelper.Duration.FormatType.COLON);

        time.setText("00:00" + " / " + totalDurationString);
        recRunnable = new Runnable() {
            @Override
            public void run() {
                // Once stopPlaying has cleared mPlayer, the runnable stops scheduling itself, even
                // if it was already queued.
                if (mPlayer != null) {
                    int currentDuration = mPlayer.getCurrentPosition();
                    DateFormatHelper.Duration duration = new DateFormatHelper.Duration(currentDuration / 1000);
                    final String currentDurationString = duration.getString(DateFormatHelper.Duration.FormatType.COLON);
                    time.setText(currentDurationString + " / " + totalDurationString);
                    seekbar.setProgress(mPlayer.getCurrentPosition());
                    handler.postDelayed(recRunnable, 50);
                }
            }
        };
        handler.postDelayed(recRunnable, 50);
    }

    private void stopPlayClock() {
        seekbar.setProgress(0);
        handler.removeCallbacks(recRunnable);
    }

    /**
     * Only the recorder and player are released here; mCurrencState keeps its value.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mRecorder != null) {
            stopRecording();
        }

        if (mPlayer != null) {
            stopPlaying();
        }
    }

    private void pushSound(final SoundDTO sound) {
        // The upload runs on the IO scheduler, and its result is delivered on the main thread so
        // the views and finish() can be used.
        getAPIClient().doPushSound(sound, mFileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        // A false result is shown as a failure, the same way an error is.
                        if (result) {
                            finish();
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.service_unknown_error_msg), 0).show();
                            mSaved = false;
                        }
                        SubscriberErrorHandler.okRequest(SoundRecorderActivity.this);
                    }

                    @Override
                    public void onError(Throwable t) {
                        SubscriberErrorHandler.handleThrowable(SoundRecorderActivity.this, LOG, t);
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.service_unknown_error_msg), 0).show();
                        mSaved = false;
                    }
                });
    }

    /**
     * Requires initActionBar to have run; before that mSettingsPressArea is null.
     */
    private void enableSaveButton(boolean enable) {
        if (enable) {
            mSaveable = true;
            mSettingsPressArea.setVisibility(View.VISIBLE);
        } else {
            mSaveable = false;
            mSettingsPressArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the default action bar with a custom layout: a back arrow, a title, and an edit
     * area used here as the save button. Both the arrow and its larger touch area call
     * onBackPressed, so the unsaved-recording warnings also apply to them.
     */
    protected void initActionBar(boolean showBackArrowWhenRoot) {
        this.mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = getLayoutInflater();
        View v = mInflater.inflate(R.layout.actionbar_custom_layout, null);

        View backArrowArea = v.findViewById(R.id.toolbar_back_button_area);
        ImageView backArrow = (ImageView) v.findViewById(R.id.toolbar_back_button);
        backArrow.setVisibility(View.VISIBLE);
        View.OnClickListener backListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        };
        backArrow.setOnClickListener(backListener);
        backArrowArea.setOnClickListener(backListener);

        TextView lvl2Text = (TextView) v.findViewById(R.id.actionbar_lvl2_text);

        lvl2Text.setText(R.string.queue_record_a_sound);

        View aonView = v.findViewById(R.id.actionbar_operator_note);
        aonView.setVisibility(View.GONE);

        mActionBar.setCustomView(v);
        mActionBar.setDisplayShowCustomEnabled(true);
        ((Toolbar) mActionBar.getCustomView().getParent())
                .setContentInsetsAbsolute(0, 0);

        updateOfflineStatus(!SubscriberErrorHandler.isOnline());

        // Set edit-button
        v.findViewById(R.id.edit_press_area).setVisibility(View.VISIBLE);

        mSettingsPressArea = v.findViewById(R.id.edit_press_area);
        // The save area starts hidden and is shown by enableSaveButton once a take exists.
        mSettingsPressArea.setVisibility(View.INVISIBLE);
        mSettingsPressArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveSound();
            }

        });
        v.findViewById(R.id.actionbar_edit_image).setVisibility(View.GONE);
        v.findViewById(R.id.actionbar_edit_text).setVisibility(View.VISIBLE);
    }

    /**
     * Asks for a name; an empty name only shows a message, while a non-empty one starts the upload
     * and marks the take as saved before the result arrives.
     */
    private void saveSound() {
        new StringEditPlaceHolderDialog(this, getString(R.string.name), new StringEditDialog.OnStringUpdatedListener() {
            @Override
            public void onStringSet(String soundName) {
                if (soundName.isEmpty()) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_name), 0).show();
                    mSaved = false;
                } else {
                    SoundDTO sound = new SoundDTO();
                    sound.setName(soundName);
                    pushSound(sound);
                    mSaved = true;
                }
            }

            @Override
            public void onStringUpdated(String s) {

            }
        });
    }
}
