/*
 * Builds the custom voicemail notification and the broadcast PendingIntents behind its actions,
 * click and dismissal, all aimed at GCMActionReceiver with the notice attached as the "mwinotice"
 * extra. getVMNotification fills a RemoteViews layout, picks the actions and compact-view style
 * from the play and speaker flags, and returns a notification that has a local placeholder icon.
 * It then posts a Glide avatar load to the main thread, and that load's callbacks re-post the
 * notification under VOICEMESSAGE_NOTICE with a new large icon. A shared generation counter makes
 * sure only the callbacks of the latest build re-post.
 */
package se.valtatix.android.otg.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.target.Target;

import se.valtatix.android.otg.GlideApp;
import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.tpn.AbstractPushNotice;
import se.valtatix.api.internal.tpn.MWINotice;
import se.valtatix.api.internal.tpn.MWISharedNotice;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationVMUtils {

    /**
     * Fixed notification id shared by the NotificationTarget and both Glide callbacks, so each
     * re-post replaces the same notification.
     */
    public static final int VOICEMESSAGE_NOTICE = 123456;

    /**
     * Incremented once per getVMNotification call; a pending avatar callback re-posts only if its
     * captured value still equals the current one.
     */
    private static final AtomicInteger sBuildGeneration = new AtomicInteger();

    public static PendingIntent createPlayIntent(Context context, MWINotice pushNotice, long pushNoticeCreatedTime) {
        Intent playPauseIntent = new Intent(context, GCMActionReceiver.class);
        playPauseIntent.setAction("play_voicemessage");
        playPauseIntent.putExtra("mwinotice", pushNotice);
        playPauseIntent.putExtra("pushnoticecreatedtime", pushNoticeCreatedTime);
        // FLAG_CANCEL_CURRENT cancels an existing matching PendingIntent with request code 10 and
        // makes a new one, so the extras always carry the latest notice and creation time.
        return PendingIntent.getBroadcast(context, 10, playPauseIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent createStopIntent(Context context, MWINotice pushNotice) {
        Intent stopIntent = new Intent(context, GCMActionReceiver.class);
        stopIntent.setAction("stop_voicemessage");
        stopIntent.putExtra("mwinotice", pushNotice);
        return PendingIntent.getBroadcast(context, 11, stopIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent createCancelIntent(Context context, MWINotice pushNotice) {
        Intent cancelIntent = new Intent(context, GCMActionReceiver.class);
        cancelIntent.setAction("cancel_voicemessage");
        cancelIntent.putExtra("mwinotice", pushNotice);
        return PendingIntent.getBroadcast(context, 11, cancelIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent createSpeakerIntent(Context context, MWINotice pushNotice) {
        Intent loudspeakerIntent = new Intent(context, GCMActionReceiver.class);
        loudspeakerIntent.setAction("speaker_voicemessage");
        loudspeakerIntent.putExtra("mwinotice", pushNotice);
        return PendingIntent.getBroadcast(context, 12, loudspeakerIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent createClickedIntent(Context context, MWINotice pushNotice, String notificationToken, String notificationPrimaryKey) {
        Intent clickedIntent = new Intent(context, GCMActionReceiver.class);
        clickedIntent.setAction("clicked_voicemessage");
        clickedIntent.putExtra("mwinotice", pushNotice);
        clickedIntent.putExtra("title", notificationToken);
        clickedIntent.putExtra("key", notificationPrimaryKey);
        return PendingIntent.getBroadcast(context, 14, clickedIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * notice is cast to MWINotice on every path (play or stop action, setWhen, content intent), so
     * any other notice type fails with ClassCastException.
     */
    public static Notification getVMNotification(final Context context, final NotificationManager notificationManager, AbstractPushNotice notice, ContactDTO contact, String title, boolean isPlaying, boolean speakerOn, boolean isLoading) {
        // Headline choice: the loading string wins; otherwise, with no contact, the notice's last
        // caller id is shown, and with a contact, its title is shown.
        String headline = isLoading ? context.getString(R.string.loading) : (contact == null) ? ((MWINotice) notice).getLastCallerId() : ContactHelper.getContactTitleFromContact(contact, false);
        // Taken before any async work so the callbacks below can tell whether a newer build has
        // started since. Example: builds A and B get 1 and 2; when A's avatar finishes, 1 != 2, so
        // A does not post.
        final int generation = sBuildGeneration.incrementAndGet();

        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_voicemessage);
        remoteViews.setTextViewText(R.id.remoteview_notification_headline, headline);
        remoteViews.setTextViewText(R.id.remoteview_notification_short_message, notice.getAlertMessage());

        final NotificationCompat.Builder voicemailBuilder = NotificationUtils.getNotificationBuilder(context, NotificationUtils.getChannelFromPushNotice(notice));
        long now = System.currentTimeMillis();
        // The same RemoteViews serves as both the expanded and the collapsed layout.
        voicemailBuilder.setSmallIcon(R.drawable.ic_voicemail_white_24dp).setCustomBigContentView(remoteViews)
                .setCustomContentView(remoteViews /*collapsed*/);

        // Only a shared notice carries a voicemail key; otherwise null is passed as the "key"
        // extra of the click intent.
        String voicemailKey = null;
        if (notice instanceof MWISharedNotice) {
            voicemailKey = ((MWISharedNotice) notice).getVoicemailEntityKey();
        }

        // The speaker action appears only while playing; the icon shows the current speaker state,
        // and both branches send the same toggle intent.
        if (isPlaying) {
            if (speakerOn) {
                voicemailBuilder.addAction(R.drawable.ic_volume_up_white_24dp, "Speaker", createSpeakerIntent(context, (MWINotice) notice));
            } else {
                voicemailBuilder.addAction(R.drawable.ic_volume_mute_white_24dp, "Speaker", createSpeakerIntent(context, (MWINotice) notice));
            }
        }

        if (!isPlaying) {
            // now is passed as the play intent's creation time so the receiver gets the moment
            // this notification was built.
            voicemailBuilder.addAction(R.drawable.ic_play_arrow_white_24dp, "Play", createPlayIntent(context, (MWINotice) notice, now));
        } else {
            voicemailBuilder.addAction(R.drawable.ic_stop_white_24dp, "Stop", createStopIntent(context, (MWINotice) notice));
        }
        voicemailBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        voicemailBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        // Compact-view indices must match the actions added above: playing adds speaker (0) and
        // stop (1); not playing adds only play (0).
        if (isPlaying) {
            voicemailBuilder.setStyle(new android.support.v4.media.app.NotificationCompat.DecoratedMediaCustomViewStyle().setShowActionsInCompactView(0, 1));
        } else {
            voicemailBuilder.setStyle(new android.support.v4.media.app.NotificationCompat.DecoratedMediaCustomViewStyle().setShowActionsInCompactView(0));
        }
        // Shows the time the voicemail was received rather than the build time.
        voicemailBuilder.setWhen(((MWINotice) notice).getReceivedDate());
        voicemailBuilder.setContentIntent(createClickedIntent(context, (MWINotice) notice, title, voicemailKey));
        voicemailBuilder.setAutoCancel(true);
        voicemailBuilder.setDeleteIntent(createCancelIntent(context, (MWINotice) notice));
        voicemailBuilder.setColorized(true);
        // Placeholder large icon, padded to 100x100, used until the remote avatar arrives: a
        // contact image when a contact is known, else a dark-grey voicemail icon.
        if (contact != null) {
            voicemailBuilder.setLargeIcon(ImageHelperUtils.padBitmap(ImageHelperUtils.getBitmapFromDrawable(ImageHelperUtils.getImageForContactWithoutAvatarResource(context, contact)), 100, 100));
        } else {
            voicemailBuilder.setLargeIcon(ImageHelperUtils.padBitmap(ImageHelperUtils
                    .getBitmapFromDrawable(ImageHelperUtils.getDrawableInColor(context, R.drawable.ic_voicemail_white_48dp, ContextCompat.getColor(context, R.color.app_dark_grey))), 100, 100));
        }
        voicemailBuilder.setColorized(true);

        // Built now so it can be returned at once; later updates rebuild from the same builder.
        final Notification notification = voicemailBuilder.build();
        // Targets the icon view in the shared RemoteViews and would notify under
        // VOICEMESSAGE_NOTICE on success.
        NotificationTarget notificationTarget = new NotificationTarget(context, R.id.remoteview_notification_icon, remoteViews, notification, VOICEMESSAGE_NOTICE);
        // Glide's into() must run on the main thread, so the load is wrapped and posted via a
        // main-looper Handler.
        Runnable runnable = () -> {
            GlideApp.with(context.getApplicationContext())
                    .asBitmap()
                    .apply(new RequestOptions().placeholder(R.drawable.ic_voicemail_white_48dp))
                    .load(GlideHelper.getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getAvatarURL(contact)))
                    .listener(new RequestListener<Bitmap>() {
                        // On failure, it falls back to the same padded placeholder as above and
                        // re-posts only if this is still the newest build; returning true tells
                        // Glide the failure is handled.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // inline bitmap with default if needed
                            if (contact != null) {
                                voicemailBuilder.setLargeIcon(ImageHelperUtils.padBitmap(ImageHelperUtils.getBitmapFromDrawable(ImageHelperUtils.getImageForContactWithoutAvatarResource(context, contact)), 100, 100));
                            } else {
                                voicemailBuilder.setLargeIcon(ImageHelperUtils.padBitmap(ImageHelperUtils
                                        .getBitmapFromDrawable(ImageHelperUtils.getDrawableInColor(context, R.drawable.ic_voicemail_white_48dp, ContextCompat.getColor(context, R.color.app_dark_grey))), 100, 100));
                            }
                            voicemailBuilder.setColorized(true);
                            if (generation == sBuildGeneration.get()) {
                                notificationManager.notify(VOICEMESSAGE_NOTICE, voicemailBuilder.build());
                            }
                            return true;
                        }

                        // Puts the loaded avatar in the large icon and re-posts under the
                        // generation check; returning true stops Glide from also passing the
                        // bitmap to the NotificationTarget.
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                            voicemailBuilder.setLargeIcon(resource);
                            voicemailBuilder.setColorized(true);

                            if (generation == sBuildGeneration.get()) {
                                notificationManager.notify(VOICEMESSAGE_NOTICE, voicemailBuilder.build());
                            }
                            return true;
                        }
                    })
                    .into(notificationTarget);
        };
        new Handler(Looper.getMainLooper()).post(runnable);

        // Returned before the avatar load runs, so it always carries the placeholder icon.
        return notification;
    }

    /**
     * Delegates unchanged to getVMNotification.
     */
    public static Notification showVMNotification(final Context context, final NotificationManager notificationManager, AbstractPushNotice notice, ContactDTO contact, String title, boolean isPlaying, boolean speakerOn, boolean isLoading) {
        return getVMNotification(context, notificationManager, notice, contact, title, isPlaying, speakerOn, isLoading);
    }

}
