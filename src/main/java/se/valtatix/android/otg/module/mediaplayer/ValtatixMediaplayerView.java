/*
 * Shows a compound player view with play, pause, delete and speaker buttons, a seek bar and a
 * track-length label. User actions are passed to the ValtatixMediaplayerInterface given in setup,
 * and the owner calls the publish methods back to update the screen. The initiated flag decides
 * whether a play tap loads the sound through setInstanceAndPlay or continues it.
 * publishSoundLoadedAndPlaying sets the flag, and both stop methods clear it. The speakerOn flag
 * follows the speaker toggle and is sent with loadAndPlay or audioSettingsChanged. setup must run
 * before a pause, seek, delete or speaker tap, because only the play handler checks the interface
 * for null.
 */
package se.valtatix.android.otg.module.mediaplayer;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.view.ValtatixButtonProgress;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class ValtatixMediaplayerView extends RelativeLayout {

    ValtatixButtonProgress playBtn;
    ImageView pauseBtn;

    protected ValtatixButtonProgress deleteBtn;
    public SeekBar seekBar;
    ImageView speakerBtn;

    protected View rootView;
    protected ValtatixTextView trackLength;

    /**
     * Set by setup. The play handler checks it for null, but the pause, seek-bar, delete and
     * speaker handlers use it directly.
     */
    public ValtatixMediaplayerInterface mMediaplayerInterface;
    /**
     * This is passed back through setInstanceOfValtatixMediaplayer so the owner knows which view to
     * update, for example when views are reused in a list.
     */
    public ValtatixMediaplayerView mValtatixMediaplayerViewInstance;

    /**
     * True from a successful load until a stop. It chooses between continueSound and a new load,
     * and it limits audioSettingsChanged to a loaded sound.
     */
    boolean initiated = false;

    /**
     * Set back to false on every stop through publishSpeakerOff.
     */
    public boolean speakerOn = false;

    private final Logger LOG = LoggerFactory.getLogger(ValtatixMediaplayerView.class);


    public ValtatixMediaplayerView(Context context) {
        super(context);
        init(context);
    }

    public ValtatixMediaplayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Called by both constructors. It adds the layout to this view and tints the delete and pause
     * icons grey. The speaker icon is set only by publishSpeakerOn and publishSpeakerOff.
     */
    public void init(Context context) {
        //Initialize Views
            rootView = inflate(context, R.layout.module_mediaplayer,this);
            this.playBtn = (ValtatixButtonProgress) rootView.findViewById(R.id.play);
            this.seekBar = (SeekBar) rootView.findViewById(R.id.seekBar1);
            this.pauseBtn = (ImageView) rootView.findViewById(R.id.pause);
            this.deleteBtn = (ValtatixButtonProgress) rootView.findViewById(R.id.delete);
            this.speakerBtn = (ImageView) rootView.findViewById(R.id.volume);
            this.trackLength = (ValtatixTextView) rootView.findViewById(R.id.tracklength);
            deleteBtn.setDrawable(ImageHelperUtils.getDrawableInColor(
				   context, R.drawable.ic_delete_black_24dp, ContextCompat.getColor(context, R.color.app_mid_grey)));
            pauseBtn.setImageDrawable(ImageHelperUtils.getDrawableInColor(
				   context, R.drawable.ic_pause_circle_outline_black_24dp, ContextCompat.getColor(context, R.color.app_mid_grey)));
    }

    /**
     * The seek bar stays disabled until publishSoundLoadedAndPlaying enables it.
     */
    public void setup (ValtatixMediaplayerInterface mediaplayerInterface, final ValtatixMediaplayerView valtatixMediaplayerViewInstance) {

        mMediaplayerInterface = mediaplayerInterface;
        mValtatixMediaplayerViewInstance = valtatixMediaplayerViewInstance;

        // Set Deafult or Inital  View Stage
        seekBar.setEnabled(false);

        // Add Listeners
        setupListeners ();
    }

    /**
     * Registers this view first, so the owner knows which view to update before loading starts.
     */
    public void setInstanceAndPlay () {
        mMediaplayerInterface.setInstanceOfValtatixMediaplayer(mValtatixMediaplayerViewInstance);
        mMediaplayerInterface.loadAndPlay(speakerOn);
    }

    public void setupListeners (){
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A play tap is ignored before setup and while a deletion is in progress.
                if (mMediaplayerInterface != null && !mMediaplayerInterface.ongoingDeletion()) {
                    if (initiated){
                        mMediaplayerInterface.continueSound();
                    }
                    else {
                        // Show Progress on Play Button while the sound loads
                        playBtn.startProgress();
                        // The play spinner keeps running until publishSoundLoadedAndPlaying or
                        // publishFailedLoadingFile stops it.
                        redraw();
                        setInstanceAndPlay ();
                    }
                }
            }
        });

        pauseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaplayerInterface.pauseSound();
            }
        });

        // A drag pauses the sound when the touch starts and hands control back when it ends.
        // onProgressChanged is empty, so the owner must read the position through
        // getSeekbarProgress.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mMediaplayerInterface.onStopTrackingTouch();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mMediaplayerInterface.pauseSound();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            }
        });

        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Show Progress button when Delete Button Clicked
                deleteBtn.startProgress();

                deleteAction();

            }
        });


        speakerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSpeaker();
                // Before a load, a tap only changes the icon and the flag. The flag is then sent
                // with loadAndPlay.
                if(initiated){
                    mMediaplayerInterface.audioSettingsChanged(speakerOn);
                }
            }
        });
    }

    /**
     * Registers this view, then asks the owner to remove the sound. The delete spinner is stopped
     * by soundIsDeleted, cancelDeleteAction, publishSoundRemoved or publishIsStopped.
     */
    protected void deleteAction() {
        mMediaplayerInterface.setInstanceOfValtatixMediaplayer(mValtatixMediaplayerViewInstance);

        redraw();

        removeSound();
    }

    public void soundWillBeDeleted () {
        deleteBtn.startProgress();
    }

    public void soundIsDeleted () {
        deleteBtn.stopProgress();
    }

    public void cancelDeleteAction() {
        deleteBtn.stopProgress();
    }

    private void toggleSpeaker(){
        if (speakerOn){
            publishSpeakerOff();
        }
        else {
            publishSpeakerOn();
        }
    }

    public void publishSpeakerOff() {
        speakerBtn.setImageDrawable(ImageHelperUtils.getDrawableInColor(
			   speakerBtn.getContext(), R.drawable.ic_volume_mute_black_24dp,
			   ContextCompat.getColor(speakerBtn.getContext(), R.color.app_mid_grey)));
        speakerOn = false;
        redraw();
    }

    public void publishSpeakerOn() {
        speakerBtn.setImageDrawable(ImageHelperUtils.getDrawableInColor(
			   speakerBtn.getContext(), R.drawable.ic_volume_up_black_24dp,
			   ContextCompat.getColor(speakerBtn.getContext(), R.color.app_mid_grey)));
        speakerOn = true;
        redraw();
    }

    public void notActive() {
        if(mMediaplayerInterface != null){
            mMediaplayerInterface.onNotActive();
        }
    }

    public void publishSoundRemoved(){

        deleteBtn.stopProgress();

        redraw();
    }

    public void removeSound () {
        mMediaplayerInterface.removeSound();
    }

    /**
     * Sets initiated so the next play tap continues the sound instead of loading it again.
     */
    public void publishSoundLoadedAndPlaying () {
        seekBar.setEnabled(true);
        playBtn.stopProgress();
        publishIsPlaying();

        initiated = true;
    }

    /**
     * A failed load returns the view to the full stopped state, which also turns the speaker off
     * and clears initiated.
     */
    public void publishFailedLoadingFile () {
        playBtn.stopProgress();
        publishIsStopped();
    }

    public void publishIsPlaying() {
        playBtn.setVisibility(View.GONE);
        pauseBtn.setVisibility(View.VISIBLE);
        redraw();
    }

    public void publishIsPaused() {
        playBtn.setVisibility(View.VISIBLE);
        pauseBtn.setVisibility(View.GONE);
        redraw();
    }

    /**
     * Full reset: shows play, sets the seek bar to zero and disables it, turns the speaker off,
     * clears initiated and stops the delete spinner.
     */
    public void publishIsStopped() {
        publishIsPaused();
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        publishSpeakerOff();
        initiated = false;
        deleteBtn.stopProgress();
        redraw();
    }

    /**
     * Same as publishIsStopped, except the delete spinner keeps running while a deletion is in
     * progress.
     */
    public void publishIsStoppedWhenOngoingDeletion() {
        publishIsPaused();
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        publishSpeakerOff();
        initiated = false;
        redraw();
    }

    public void publishPlayProgress(int progress , String dur) {
        // progress must use the same unit as the maximum passed to setSeekbarMaxDuration.
        seekBar.setProgress(progress);
    }

    public void setSeekbarMaxDuration(int soundDuration) {
        seekBar.setMax(soundDuration);
    }

    public int getSeekbarProgress() {
        return seekBar.getProgress();
    }
    

    /**
     * invalidate redraws the view. requestLayout is also needed because the visibility changes
     * alter the layout.
     */
    protected void redraw(){
        this.invalidate();
        this.requestLayout();
    }
}
