package se.valtatix.android.otg.module.mediaplayer;

/**
 * Callbacks from ValtatixMediaplayerView to the object that owns playback and deletion for the
 * sound.
 */
public interface ValtatixMediaplayerInterface {
    void audioSettingsChanged(boolean newVolume);

    void pauseSound();

    void onStopTrackingTouch();

    void removeSound();

    void continueSound();

    void onNotActive();

    void loadAndPlay(boolean loudSpeaker);

    void setInstanceOfValtatixMediaplayer(ValtatixMediaplayerView valtatixMediaplayerView);

    boolean ongoingDeletion();
}
