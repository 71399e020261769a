package se.valtatix.android.otg;

import static se.valtatix.android.otg.ColleaguesJobTest.row;
import static se.valtatix.android.otg.ColleaguesJobTest.text;

import android.view.View;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.module.profile.ProfileActivity;

/**
 * A profile change shows at once and is taken back when the server refuses it.
 */
public class ColleaguesProfileRollbackTest extends AppTestBase {

    @Test
    public void refusedProfileIsTakenBack() throws Exception {
        MainActivity main = login();
        View status = main.findViewById(R.id.toolbar_status_content);
        waitFor(() -> text(status).contains("Available"));
        // From here the server answers nothing about extensions, so only the app can take the
        // change back, and it refuses the change once it has been shown.
        mServer.createContext("/api/internal/extensions", exchange -> {
            // The 503 has no body (-1), so any extension refresh fails and cannot restore the old
            // profile.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        // The latch holds back the answer to the profile change until the toolbar has shown
        // "Lunch".
        CountDownLatch answer = new CountDownLatch(1);
        // This path is longer than the extensions context above, so the stub routes the profile
        // change here.
        mServer.createContext("/api/internal/extensions/extension-101/profiles/active", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                // The interrupt flag is set again, and the refusal is still sent.
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });

        status.performClick();
        ProfileActivity profile = next(main, ProfileActivity.class);
        row(profile.findViewById(R.id.profile_list), "Lunch").findViewById(R.id.click_area).performClick();
        waitFor(() -> text(status).contains("Lunch"));
        // The refusal is released only after the change is shown, so the test sees the change
        // first.
        answer.countDown();
        // After the 403 the toolbar returns to the profile it showed before.
        waitFor(() -> text(status).contains("Available"));
    }
}
