/*
 * Sets how a MediaPlayer's audio is handled: either as music playback or as voice-call speech.
 */
package se.valtatix.android.otg.shared.utils;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

public class AudioUtils {
    public static void configureMediaplayerAudioType(MediaPlayer mediaPlayer, boolean asMedia) {
        // From API 26, audio attributes are set; older versions fall back to a stream type, which
        // API 26 deprecates.
        if(Build.VERSION.SDK_INT >= 26) {
            AudioAttributes audioAttributes;
            if(asMedia) {
                audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
            } else {
                audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
            }
            mediaPlayer.setAudioAttributes(audioAttributes);
        } else {
            // STREAM_VOICE_CALL uses the call volume and routing, matching
            // USAGE_VOICE_COMMUNICATION above.
            if(asMedia) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
        }
    }
}
