/*
 * Operations the voicemail history screen needs from its presenter: playback and playing state,
 * the current voicemail id, deleting one or all voicemails with confirmation and cancel, periodic
 * updates, and pause, resume, stop and destroy calls from the screen's lifecycle.
 */
package se.valtatix.android.otg.features.history.mediaplayer;

import se.valtatix.android.otg.module.mediaplayer.ValtatixMediaplayerInterface;
import se.valtatix.android.otg.module.voicemessage.VoiceMessage;
import se.valtatix.android.otg.module.voicemessage.VoiceMessageInterface;

public interface ValtatixMediaplayerInterfaceHistory extends ValtatixMediaplayerInterface{

    void updateBLFPeriodically();

    void removeVoiceMessage(String uniqueId);

    void removeAllVoiceMessages();

    void addExtensionAndContactToItems();

    boolean isPlayingMedia();

    void loadAndPlay(VoiceMessage mVoicemessage, boolean b);

    void presentConfirmDeleteItems(String deleteMessage);

    void onPause();

    void onResume(VoiceMessageInterface voiceMessageInterface);

    void onStop();

    void onDestroy();

    void cancelDeleteAction();

    /**
     * Compared with a row's id in setup to decide whether that row rejoins playback.
     */
    String getVoicemessageUniqueId();
}
