/*
 * Checks that cancelling the delete confirmation of a voice message keeps it, both on the stub
 * server and in the history list.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static se.valtatix.android.otg.HistoryJobTest.text;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;

/**
 * The tall screen keeps the whole history list laid out, so the voice message row with its player
 * exists.
 */
@Config(qualifiers = "h2000dp")
public class HistoryDeleteConfirmationTest extends AppTestBase {

    @Test
    public void cancelledDeleteKeepsTheVoiceMessage() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.navview2).findViewWithTag(MainActivityFragment.FragmentType.HISTORY).performClick();
        waitFor(() -> main.findViewById(R.id.mediaplayer) != null);
        main.findViewById(R.id.mediaplayer).findViewById(R.id.delete).performClick();
        // The dialog opens after the click, so the test polls until the latest dialog is a showing
        // AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView()).contains("Delete voice message"));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        // A 200 answer shows the server still stores the voice message after the cancel.
        assertEquals(200, request("GET", "/extensions/extension-101/voiceMessages/1715000100.3", null).getResponseCode());
        assertTrue(text(main.findViewById(R.id.history_recyclerview)).contains("Olle Holm|070-987 65 43|00:18"));
    }
}
