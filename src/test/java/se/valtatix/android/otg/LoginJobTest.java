package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import se.valtatix.android.otg.account.AuthenticationActivity;
import se.valtatix.android.otg.account.AuthenticationService;
import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.activity.MainStartupActivity;
import se.valtatix.android.otg.cache.CacheLoaderActivity;

public class LoginJobTest extends AppTestBase {

    @Test
    public void logsInFromTheLauncher() throws Exception {
        MainStartupActivity start = Robolectric.buildActivity(MainStartupActivity.class).setup().get();
        AuthenticationActivity login = next(start, AuthenticationActivity.class);
        ((EditText) login.findViewById(R.id.login_username)).setText("anna.berg@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("Spring-2024");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        assertEquals(1, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(AuthenticationService.ACCOUNT_TYPE).length);
        MainStartupActivity restart = next(start, MainStartupActivity.class);
        CacheLoaderActivity loader = next(restart, CacheLoaderActivity.class);
        waitFor(() -> shadowOf(loader).peekNextStartedActivity() != null);
        MainActivity main = next(loader, MainActivity.class);
        System.out.println("MAIN " + main);
    }
}
