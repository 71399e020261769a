/*
 * Walks the history tab end to end: the list order, a call's detail screen, and playing and
 * deleting a voice message in the own mailbox and in a shared one. After each step the test polls
 * the stub server, through request and stored, for the server-side effect: a read state, or a 404
 * once the message is deleted. confirm() presses the positive button of the latest alert dialog.
 * text and find build the row text that the list checks match against.
 */
package se.valtatix.android.otg;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.features.history.historydetail.HistoryDetailActivity;
import se.valtatix.android.otg.features.sharedvoicemessage.SharedVoicemessagesActivity;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;

@Config(qualifiers = "h2000dp")
public class HistoryJobTest extends AppTestBase {
    /**
     * Path of the own voice message. Without its last segment it is the list whose stored state
     * the test reads.
     */
    private static final String VOICE_MESSAGE = "/extensions/extension-101/voiceMessages/1715000100.3";
    private static final String SHARED_VOICE_MESSAGE = "/voicemails/voicemail-501/voiceMessages/1715000200.7";

    @Test
    public void historyTab() throws Exception {
        // Each media source reports an 18000 ms duration and no preparation delay, so play takes
        // effect at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(18000, 0));
        MainActivity main = login();
        main.findViewById(R.id.navview2).findViewWithTag(MainActivityFragment.FragmentType.HISTORY).performClick();
        waitFor(() -> main.findViewById(R.id.history_recyclerview) != null);
        View list = main.findViewById(R.id.history_recyclerview);
        // newest first: the voicemail, the missed call, then the two answered calls
        waitFor(() -> text(list).matches(".*Olle Holm.*073-111 22 33.*Olle Holm.*Erik Lund.*"));

        find(list, "Erik Lund").performClick();
        HistoryDetailActivity detail = next(main, HistoryDetailActivity.class);
        // The expected time is formatted with the JVM's default time zone, so it follows the zone
        // the test runs in.
        String time = new SimpleDateFormat("HH:mm").format(Date.from(Instant.parse("2024-05-06T08:05:00Z")));
        waitFor(() -> text(detail.getWindow().getDecorView()).matches(".*Erik Lund.*" + time + ".*"));
        detail.onBackPressed();

        View player = list.findViewById(R.id.mediaplayer);
        player.findViewById(R.id.play).performClick();
        waitFor(() -> player.findViewById(R.id.pause).getVisibility() == View.VISIBLE);
        // the PBX no longer counts a played voice message as unread
        waitFor(() -> stored(VOICE_MESSAGE.replace("/1715000100.3", "")).matches(".*\"voiceMessageState\":\"read\".*"));

        player.findViewById(R.id.delete).performClick();
        confirm();
        // The text before the first "Olle Holm" holds the missed call's number only once the
        // voicemail row above it is gone.
        waitFor(() -> status(VOICE_MESSAGE) == 404 && text(list).split("Olle Holm")[0].contains("073-111 22 33"));

        main.findViewById(R.id.navview2).findViewWithTag(MainActivityFragment.FragmentType.SERVICES).performClick();
        waitFor(() -> main.findViewById(R.id.service_recyclerview) != null);
        waitFor(() -> text(main.findViewById(R.id.service_recyclerview)).contains("Reception voicemail"));
        find(main.findViewById(R.id.service_recyclerview), "Reception voicemail").performClick();
        // The service row starts its activity after the click, so the test waits for it before
        // next() takes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        SharedVoicemessagesActivity shared = next(main, SharedVoicemessagesActivity.class);
        View messages = shared.findViewById(R.id.sharedvoicemessage_recyclerview);
        waitFor(() -> text(messages).contains("073-111 22 33"));
        View sharedPlayer = messages.findViewById(R.id.mediaplayer);
        sharedPlayer.findViewById(R.id.play).performClick();
        waitFor(() -> sharedPlayer.findViewById(R.id.pause).getVisibility() == View.VISIBLE);
        sharedPlayer.findViewById(R.id.delete).performClick();
        confirm();
        waitFor(() -> status(SHARED_VOICE_MESSAGE) == 404 && !text(messages).contains("073-111 22 33"));
    }

    /**
     * Presses the positive button, which confirms the delete.
     */
    private static void confirm() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Wraps the IOException so it can be called inside waitFor conditions.
     */
    private static int status(String path) {
        try {
            return request("GET", path, null).getResponseCode();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown texts inside the view, in order. */
    static String text(View view) {
        // A text view counts whatever its own visibility; only a hidden group drops its children,
        // so this differs from ColleaguesJobTest.text.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The row of the list that shows the text. */
    static View find(View list, String text) {
        // Only direct children are searched, and the first one whose text contains the string
        // wins.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (text(((ViewGroup) list).getChildAt(i)).contains(text)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        // The failure message includes the list's whole text to show what was there instead.
        throw new AssertionError("no " + text + " in " + text(list));
    }
}
