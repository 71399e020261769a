/*
 * Plays one local audio file through a single Android MediaPlayer, sends the sound to the speaker
 * or the earpiece, and reports state changes to one listener. The usual order is
 * prepareAudioFilePlay, then playSound. prepareAudioFilePlay creates or resets the player, opens
 * the file, sets the audio routing and prepares it. playSound seeks, starts playback and starts a
 * thread that reports the position every 100 ms while the sound plays. pauseSound,
 * stopPlayingSound and the progress thread all use the shared mediaPlayer field. A stop releases
 * the player and sets the field to null, so the next prepare builds a new player.
 */
package se.valtatix.android.otg.module.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.shared.utils.AudioUtils;

public class ValtatixMediaPlayer {

    protected static final Logger LOG = LoggerFactory.getLogger(ValtatixMediaPlayer.class);

    /**
     * The progress thread also reads this field. Null means no player exists, either before the
     * first initialization or after stopPlayingSound.
     */
    public MediaPlayer mediaPlayer;
    private Thread mSoundProgressThread;
    /**
     * Only one listener is kept, so adding another one replaces the first.
     */
    private ValtatixMediaPlayerListener mListener;
    private boolean mLoudSpeaker;
    /**
     * Fetched on the first setSpeakerSound call that finds a player, then reused.
     */
    private AudioManager audioManager;

    public interface ValtatixMediaPlayerListener {
        public void finishedPlaying();
        public void stopped();
        public void soundLoadedAndPlaying();
        public void paused();
        public void soundDuration(int progress);
        public void playProgress(int progress);
        public void playing();
    }

    public void addValtatixMediaPlayerListener(ValtatixMediaPlayerListener l) {
        mListener = l;
    }

    public boolean getLoudSpeaker() {
        return mLoudSpeaker;
    }

    public void setLoudSpeaker(boolean newValue) {
        mLoudSpeaker = newValue;
    }


    public void interruptProgressThread() {
        if(mSoundProgressThread != null)
            mSoundProgressThread.interrupt();
    }

    public void turnOffSpeakerPhoneIfOn() {
        // Does nothing unless setSpeakerSound has already fetched the AudioManager and its last
        // choice was the speaker.
        if(audioManager != null && mLoudSpeaker) {
            audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * The first call creates the player and installs the completion handler. Later calls stop a
     * playing player, which reports stopped, and then reset it so it can take a new data source.
     */
    public void initializeMediaPlayer() {
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(mp != null) {
                        if(mediaPlayer != null)
                            mediaPlayer.stop();
                        publishIsStopped();
                        if(mListener != null)
                            mListener.finishedPlaying();
                    }
                }
            });
        }
        else {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                publishIsStopped();
            }
            mediaPlayer.reset();
        }
    }

    /**
     * A failure while opening, setting or preparing is traced, and the player is released and
     * reported as stopped, so a following playSound does nothing.
     */
    public void prepareAudioFilePlay(Context context, File audioFile, boolean loudSpeaker) {
        if(mediaPlayer == null) {
            initializeMediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        // With a null audioFile, the player is only created or reset and nothing is prepared.
        if(audioFile != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(audioFile);
                // Routing is set after the lines above have made sure mediaPlayer is not null,
                // because setSpeakerSound does nothing without a player.
                setSpeakerSound(context, loudSpeaker);

                mediaPlayer.setDataSource(fis.getFD());
                AudioUtils.configureMediaplayerAudioType(mediaPlayer, loudSpeaker);
                mediaPlayer.prepare();
            } catch(Exception e) {
                LOG.trace("", e);
                stopPlayingSound();
            } finally {
                try {
                    if(fis != null)
                        fis.close();
                } catch(IOException e) {
                    LOG.trace("", e);
                }
            }
        }
    }

    public void stopPlayingSound() {
        if(mSoundProgressThread != null)
            mSoundProgressThread.interrupt();
        // A second call finds null and does nothing, so it sends no second stopped callback.
        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Release runs in every state, so a paused or prepared player is also freed.
            mediaPlayer.release();
            publishIsStopped();
            // Setting the field to null ends the progress thread's loop at its next check, and it
            // makes the next prepare create a new player.
            mediaPlayer = null;
        }
    }

    public boolean isPlayingMedia() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Needs a prepared mediaPlayer and does nothing without one. When shareLoudSpeakerClicked is
     * true, the seek is skipped so a speaker toggle resumes from the current position.
     */
    public void playSound(int progress, boolean loud, boolean shareLoudSpeakerClicked) {
        if(mediaPlayer == null)
            return;
        if(!shareLoudSpeakerClicked)
            mediaPlayer.seekTo(progress);

        // The previous reporter thread is interrupted so that each call to playSound does not
        // leave extra threads running.
        if(mSoundProgressThread != null)
            mSoundProgressThread.interrupt();

        // The duration is reported before start, so the listener can size a seek bar before
        // progress values arrive.
        int soundDuration = mediaPlayer.getDuration();
        if(mListener != null)
            mListener.soundDuration(soundDuration);
        mediaPlayer.start();

        mSoundProgressThread = new Thread() {
            @Override
            public void run() {
                try {
                    MediaPlayer player;
                    // The field is copied into a local variable, so a stop that sets it to null
                    // between the check and getCurrentPosition cannot cause a null dereference. A
                    // pause or completion makes isPlaying false and ends the thread, so resuming
                    // needs a new playSound call. For example, 3 s of playback gives about 30
                    // progress reports.
                    while((player = mediaPlayer) != null && !isInterrupted() && player.isPlaying()) {
                        final int currentProgress = player.getCurrentPosition();

                        if(mListener != null)
                            mListener.playProgress(currentProgress);

                        // An interrupt during the sleep throws InterruptedException, which is
                        // caught below and ends the thread.
                        sleep(100);
                    }
                } catch(InterruptedException e) {
                    LOG.trace("", e);
                } catch(IllegalStateException e) {
                    LOG.trace("", e);
                }
            }
        };

        mSoundProgressThread.start();
        // Chooses the callback. For example, loud=false with shareLoudSpeakerClicked=false sends
        // soundLoadedAndPlaying. Any true flag sends playing.
        if(loud || shareLoudSpeakerClicked) {
            if(mListener != null)
                mListener.playing();
        } else {
            if(mListener != null)
                mListener.soundLoadedAndPlaying();
        }
    }

    public void pauseSound() {
        // Does nothing, and sends no paused callback, if there is no player or it is not playing.
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if(mListener != null)
                mListener.paused();
        }
    }

    public void setSpeakerSound (Context context, boolean toSpeaker) {
        // Does nothing without a player, and mLoudSpeaker then also stays unchanged.
        if (mediaPlayer!=null){
            mLoudSpeaker = toSpeaker;
            if(audioManager == null){
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
            // The earpiece path uses the voice-call volume stream and normal mode with
            // speakerphone off. The speaker path uses the music stream and communication mode with
            // speakerphone on.
            if (!toSpeaker) {
                if (context != null && context instanceof Activity) {
                    ((Activity) context).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                }
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
            } else {
                if (context != null && context instanceof Activity) {
                    ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
                }
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(true);
            }
        }
    }

    private final void publishIsStopped() {
        if(mListener != null)
            mListener.stopped();
    }

}
