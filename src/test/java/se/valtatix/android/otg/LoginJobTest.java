/*
 * Runs one login cycle in Robolectric. login() from the test base yields the main screen. A fresh
 * start of the startup activity is then followed through the cache loader back to the main screen,
 * and logout removes the stored account and leads to the authentication screen. Activities are
 * chained with next(), which takes an activity and the class expected to be started from it, so
 * the asserted order of screens is the order in which the app must launch them.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import se.valtatix.android.otg.account.AuthenticationActivity;
import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.activity.MainStartupActivity;
import se.valtatix.android.otg.cache.CacheLoaderActivity;

public class LoginJobTest extends AppTestBase {

    @Test
    public void logsInRestartsStraightToMainAndLogsOut() throws Exception {
        MainActivity main = login();
        assertEquals(1, accounts());
        List<String> tabs = new ArrayList<>();
        // The labels are gathered depth-first in child order, so the expected list is the
        // left-to-right order of the visible tabs.
        texts(main.findViewById(R.id.navview2), tabs);
        assertEquals(List.of("Colleagues", "Chat", "Services", "History", "Settings"), tabs);

        // a new start finds the stored account and goes straight on to the main screen
        MainStartupActivity restart = Robolectric.buildActivity(MainStartupActivity.class).setup().get();
        CacheLoaderActivity loader = next(restart, CacheLoaderActivity.class);
        // next() is called only once the loader has a started activity pending, so it never looks
        // before the loader has moved on.
        waitFor(() -> shadowOf(loader).peekNextStartedActivity() != null);
        MainActivity again = next(loader, MainActivity.class);

        again.logout(false);
        waitFor(again::isFinishing);
        // The account count drops from 1 to 0, so logout must remove the stored account and not
        // just close the screen.
        assertEquals(0, accounts());
        next(next(again, MainStartupActivity.class), AuthenticationActivity.class);
    }

    /**
     * Visibility is checked on the TextView itself only, so a visible TextView inside a hidden
     * group is still collected, while a hidden TextView adds nothing.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
