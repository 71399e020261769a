/*
 * Moves the stored location-sharing choice into a positioning broadcast, then clears the stored
 * value. When sharing was off, the server is updated first and the local steps wait for its reply.
 * When sharing was on, the local steps run at once. migrationInProgress stays true from the start
 * of the call until either path ends, including on error.
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.api.internal.dto.ExtensionDTO;

public class Migrator {

    private static final Logger LOG = LoggerFactory.getLogger(Migrator.class.getSimpleName());

    /**
     * Plain static flag. On the server path it is reset by callbacks that run on the io thread
     * chosen by subscribeOn.
     */
    public static Boolean migrationInProgress = false;

    public static void migrateShowPosition() {
        migrationInProgress = true;
        if (!ValtatixApplication.getUserSettings().getShareLocation(ValtatixApplication.getLoggedInKey())) {
            ValtatixApplication.getAPIClient().updateShowLocation(false)
                    .subscribeOn(Schedulers.io()).subscribe(new DisposableSingleObserver<ExtensionDTO>() {
                @Override
                public void onSuccess(ExtensionDTO extension) {
                    // The setting is cleared only after the server accepts the change.
                    ValtatixApplication.getUserSettings().setShareLocation(ValtatixApplication.getLoggedInKey(), null);

                    Intent modifyLocationServiceIntent = new Intent("startPositioning");
                    modifyLocationServiceIntent.putExtra("startPositioningExtra", false);
                    LocalBroadcastManager.getInstance(ValtatixApplication.getAppContext()).sendBroadcast(modifyLocationServiceIntent);

                    migrationInProgress = false;
                }

                @Override
                public void onError(Throwable throwable) {
                    // On failure the stored setting is kept and no broadcast is sent.
                    migrationInProgress = false;
                    SubscriberErrorHandler.handleThrowable(ValtatixApplication.getAppContext(), LOG, throwable);
                }
            });
        } else {
            ValtatixApplication.getUserSettings().setShareLocation(ValtatixApplication.getLoggedInKey(), null);
            Intent modifyLocationServiceIntent = new Intent("startPositioning");
            modifyLocationServiceIntent.putExtra("startPositioningExtra", true);
            LocalBroadcastManager.getInstance(ValtatixApplication.getAppContext()).sendBroadcast(modifyLocationServiceIntent);

            migrationInProgress = false;
        }
    }
}
