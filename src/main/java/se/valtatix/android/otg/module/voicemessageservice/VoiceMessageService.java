/*
 * Downloads and plays the audio of a voicemail named by an incoming MWI notice, and keeps a
 * playback notification up to date. `onStartCommand` reads the serialized notice from the intent,
 * and `setupClient` gets an API client and chooses the shared or personal download. Each download
 * is an Rx single that runs on the IO scheduler and delivers its file on the main thread.
 * `playSound` then prepares the player and registers a listener that updates the notification and
 * the proximity sensor, and calls `stop` when playback ends. `voicemessage`, `apiClient`,
 * `speakerMode` and `mDestroyed` are shared by all these steps, and bound clients reach
 * `toggleSpeaker` and `stop` through the binder.
 */
package se.valtatix.android.otg.module.voicemessageservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.gcm.NotificationUtils;
import se.valtatix.android.otg.gcm.NotificationVMUtils;
import se.valtatix.android.otg.module.mediaplayer.SensorHandler;
import se.valtatix.android.otg.module.mediaplayer.ValtatixMediaPlayer;
import se.valtatix.android.otg.shared.utils.APIClientUtils;
import se.valtatix.android.otg.shared.utils.AccountException;
import se.valtatix.android.otg.shared.utils.InitializeAPIClientException;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.entity.VoicemailEntityKey;
import se.valtatix.api.internal.tpn.MWINotice;
import se.valtatix.api.internal.tpn.MWISharedNotice;

public class VoiceMessageService extends Service {
    /**
     * Extras key for the serialized `MWINotice` read in `onStartCommand`.
     */
    public static final String VOICE_MESSAGE = "VOICE_MESSAGE";
    /**
     * Extras key for a long; `getLong` yields 0 when it is absent.
     */
    public static final String VOICE_MESSAGE_CREATED_TIME = "VOICE_MESSAGE_CREATED_TIME";
    private final Logger LOG = LoggerFactory.getLogger(VoiceMessageService.class);
    private final IBinder mBinder = new VoiceMessageServiceBinder();
    /**
     * Created on the first `playSound` and reused after that.
     */
    ValtatixMediaPlayer valtatixMediaPlayer = null;
    SensorHandler sensorHandler = null;
    /**
     * Handle of the current download, disposed by `unsubscribe`.
     */
    private Disposable mFetchSoundSubscription;
    private NotificationManager mNotificationManager;
    /**
     * Set by `setupClient`; `updateNotification` and the foreground notification dereference it,
     * so it must be set before either runs.
     */
    private MWINotice voicemessage = null;
    private boolean speakerMode = false;
    /**
     * When true, `updateNotification` does nothing and `handleSensor` only unregisters the sensor.
     */
    private boolean mDestroyed = false;
    private APIClient apiClient;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cleared on every start, so a service started again after `stop` posts notifications
        // again.
        mDestroyed = false;
        // The sensor handler is created once and kept across start commands.
        if (sensorHandler == null) {
            sensorHandler = new SensorHandler(getApplicationContext());
        }
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification manager and its channel are set up before any notification can be
        // posted by the download path.
        NotificationUtils.initChannel(getApplicationContext(), mNotificationManager);
        //Received VoiceMessage
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(VOICE_MESSAGE)) {
                // A notice whose unique id is null is ignored, leaving the service started with no
                // download.
                MWINotice voicemessage = (MWINotice) extras.getSerializable(VOICE_MESSAGE);
                long createdTime = extras.getLong(VOICE_MESSAGE_CREATED_TIME);
                if (voicemessage.getUniqueId() != null) {
                    setupClient(voicemessage, createdTime);
                }
            }
        }
        // The system will not recreate the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    /**
     * On either API client failure it returns quietly after storing the notice, so no download or
     * notification follows.
     */
    public void setupClient(MWINotice vm, long createdTime) {
        this.voicemessage = vm;
        mDestroyed = false;
        try {
            apiClient = APIClientUtils.getAPIClient(getApplicationContext());
        } catch (InitializeAPIClientException e) {
            return;
        } catch (AccountException e) {
            return;
        }
        if (voicemessage instanceof MWISharedNotice) {
            fetchVoicemessagesAndPlaysoundForSharedVoicemail(apiClient, (MWISharedNotice) voicemessage);
        } else {
            fetchVoicemessagesAndPlaysoundForUserVoicemail(apiClient, voicemessage);
        }
    }

    private void fetchVoicemessagesAndPlaysoundForSharedVoicemail(final APIClient apiClient, final MWISharedNotice mwiSharedNotice) {
        // The download is keyed by the voicemail entity key parsed from its string form plus the
        // unique id, with the cache directory as the file location; unlike the personal path, this
        // path does not call `startForeground`.
        mFetchSoundSubscription = apiClient.getSharedVoiceMessageAudio(
                VoicemailEntityKey.fromString(mwiSharedNotice.getVoicemailEntityKey()),
                mwiSharedNotice.getUniqueId(),
                getCacheDir())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<File>() {
                    @Override
                    public void onSuccess(File file) {
                        // Runs on the main thread because of `observeOn`.
                        playSound(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOG.error("Failed to fetch shared voicemail audio", e);
                        // A failed download tears down the whole service through `stop`.
                        VoiceMessageService.this.stop();
                    }
                });
    }

    private void fetchVoicemessagesAndPlaysoundForUserVoicemail(final APIClient apiClient, final MWINotice voicemessage) {
        // Check if the running API is Android O or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Fetching message
            String vmType = getMessageType("");
            ContactDTO contact = getContactDTO(Utils.createNumberDTO(this.voicemessage.getLastCallerId(), null));
            //Create notification for the foreground service
            Notification notification = NotificationVMUtils.getVMNotification(getApplicationContext(),
                    mNotificationManager, this.voicemessage, contact, vmType, false, false, true);
            startForeground(NotificationVMUtils.VOICEMESSAGE_NOTICE, notification);
        }

        // Personal voicemail is fetched under the logged-in account key.
        mFetchSoundSubscription = apiClient.getVoiceMessageAudio(
                ValtatixApplication.getLoggedInKey(),
                voicemessage.getUniqueId(),
                getCacheDir())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<File>() {
                    @Override
                    public void onSuccess(File file) {
                        playSound(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOG.error("Failed to fetch voicemail audio", e);
                        VoiceMessageService.this.stop();
                    }
                });
    }

    private void playSound(File file) {
        if (valtatixMediaPlayer == null) {
            valtatixMediaPlayer = new ValtatixMediaPlayer();
        }
        boolean communication = false;
        // Passing the current `speakerMode` means a toggle made during the download applies to
        // playback.
        valtatixMediaPlayer.prepareAudioFilePlay(this.getApplicationContext(), file, speakerMode);
        valtatixMediaPlayer.addValtatixMediaPlayerListener(new ValtatixMediaPlayer.ValtatixMediaPlayerListener() {
            @Override
            public void playing() {
                handleSensor();
            }

            @Override
            public void finishedPlaying() {
                // Playback reaching its end stops the service.
                VoiceMessageService.this.stop();
            }

            @Override
            public void paused() {
            }

            @Override
            public void stopped() {
            }

            @Override
            public void soundLoadedAndPlaying() {
                handleSensor();

                // The notification switches to playing and mirrors the player's actual loudspeaker
                // state.
                updateNotification(true, valtatixMediaPlayer.getLoudSpeaker(), false);
            }

            @Override
            public void playProgress(int currentTime) {
            }

            @Override
            public void soundDuration(int duration) {
            }
        });

        // Starts from position 0, with `communication` false.
        valtatixMediaPlayer.playSound(0, false, communication);
    }

    private void stopSound() {
        // The player is stopped only while it plays, but the sensor is always unregistered and the
        // notification always set to not playing, unless `mDestroyed` blocks that update.
        if (valtatixMediaPlayer != null &&
                valtatixMediaPlayer.isPlayingMedia()) {
            valtatixMediaPlayer.stopPlayingSound();
            valtatixMediaPlayer.interruptProgressThread();
        }
        if (sensorHandler != null) {
            sensorHandler.unregisterSensor();
        }
        updateNotification(false, false, false);
    }

    private void speaker(boolean speaker) {
        speakerMode = speaker;
        // Speaker on turns the proximity sensor off, while speaker off turns it on only during
        // playback; for example, switching from speaker to earpiece mid-playback registers the
        // sensor.
        if (sensorHandler != null && speakerMode) {
            sensorHandler.unregisterSensor();
        } else if (sensorHandler != null &&
                valtatixMediaPlayer != null &&
                valtatixMediaPlayer.isPlayingMedia()
                && !speakerMode) {
            sensorHandler.registerSensor();
        }
        if (valtatixMediaPlayer != null) {
            valtatixMediaPlayer.setSpeakerSound(getApplicationContext(), speaker);
        }
        // Reports not playing when no player exists yet.
        updateNotification((valtatixMediaPlayer != null) ? valtatixMediaPlayer.isPlayingMedia() : false, speakerMode, false);
    }

    public void toggleSpeaker() {
        // Flips the stored mode first, then applies it through `speaker`.
        speakerMode = !speakerMode;
        speaker(speakerMode);
    }

    public void stop() {
        // Runs while `mDestroyed` is still false, so the final not-playing notification is posted.
        stopSound();

        // Check if the running API is Android O or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  {
            // Passing false leaves the notification in place when the service leaves the
            // foreground.
            stopForeground(false);
        }

        // Set after that final update so any later update is suppressed.
        mDestroyed = true;
        if (sensorHandler != null) {
            // Only `stop` releases the wakelock; `destroy` does not.
            sensorHandler.releaseWakelock();
            sensorHandler.unregisterSensor();
        }
        unsubscribe();
        stopSelf();
    }

    public void destroy() {
        // Set before `stopSound`, so no notification update is posted on this path.
        mDestroyed = true;
        stopSound();
        if (sensorHandler != null) {
            sensorHandler.unregisterSensor();
        }
        unsubscribe();
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void unsubscribe() {
        // Disposing cancels the pending download, so neither `playSound` nor the error handler's
        // `stop` runs afterwards.
        if (mFetchSoundSubscription != null && !mFetchSoundSubscription.isDisposed()) {
            mFetchSoundSubscription.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // System teardown reuses `destroy`, which also disposes any pending download.
        destroy();
    }

    //Notifications
    private Notification updateNotification(boolean playing, boolean loudSpeaker, boolean dismiss) {
        // Returns null without posting anything once the service is marked destroyed.
        if (!mDestroyed) {
            //Fetching message
            String vmType = getMessageType("");
            ContactDTO contact = getContactDTO(Utils.createNumberDTO(this.voicemessage.getLastCallerId(), null));
            //showing notification
            return NotificationVMUtils.showVMNotification(getApplicationContext(), mNotificationManager, this.voicemessage,
                    contact, vmType, playing, loudSpeaker, dismiss);
        }
        return null;
    }

    private String getMessageType(String vmType) {
        // The argument is returned unchanged when neither type matches; for example, a null
        // `voicemessage` fails both checks and the caller's "" comes back.
        if (voicemessage instanceof MWINotice) {
            vmType = getString(R.string.gcm_new_voicemail);
        } else if (voicemessage instanceof MWISharedNotice) {
            vmType = getString(R.string.gcm_new_voicemail_shared);
        }
        return vmType;
    }

    private ContactDTO getContactDTO(NumberDTO number) {
        if (number != null) {
            // The caller's contact comes from the API client's extension cache; `apiClient` must
            // already be set by `setupClient`.
            ExtensionDTO extension = apiClient.getCache().getExtension(number);
            if (extension != null) {
                return extension.getContact();
            }
        }
        return null;
    }

    private void handleSensor() {
        // The proximity sensor is used only in earpiece mode on a live service; every other case
        // unregisters it.
        if (sensorHandler != null && !speakerMode && !mDestroyed) {
            sensorHandler.registerSensor();
        } else if (sensorHandler != null) {
            sensorHandler.unregisterSensor();
        }
    }

    /**
     * Returns the service instance itself, so bound clients call its public methods directly.
     */
    public class VoiceMessageServiceBinder extends Binder {
        public VoiceMessageService getService() {
            return VoiceMessageService.this;
        }
    }


}
