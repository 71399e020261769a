package se.valtatix.android.otg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import se.valtatix.android.otg.account.AuthenticationActivity;
import se.valtatix.android.otg.account.AuthenticationService;
import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.activity.MainStartupActivity;
import se.valtatix.android.otg.cache.CacheLoaderActivity;
import se.valtatix.stubserver.PbxStubServer;

/**
 * Runs the app under Robolectric against the PBX server stand-in, started from a seed on the port
 * that the build reserved (the app's API address setting points there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountServiceShadow.class)
public abstract class AppTestBase {
    /**
     * These must match the user in the seed; the same pair also authenticates request.
     */
    protected static final String USER = "anna.berg@example.com";
    protected static final String PASSWORD = "Spring-2024";
    /**
     * A fresh server per test, started in startServer and stopped in stopServer, so one test's
     * changes never reach the next.
     */
    protected HttpServer mServer;

    /** The seed the server starts from. */
    protected String seed() {
        // Subclasses override this to start from other data; the path is relative to the working
        // directory.
        return "stubs/seed.json";
    }

    @Before
    public void startServer() throws Exception {
        // Integer.getInteger gives null when stub.port is not set, so the build must set it to the
        // port the app's API address points at.
        mServer = PbxStubServer.start(Integer.getInteger("stub.port"), new File(seed()));
    }

    @After
    public void stopServer() {
        // Delay 0 stops at once without waiting for open exchanges, freeing the port for the next
        // test's server.
        mServer.stop(0);
    }

    /** Runs the main looper until the condition holds, failing after twenty seconds (the app polls some data). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 20000 ms is the twenty seconds; the condition is checked first, so one already true
        // returns without idling.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Fails the test at the deadline instead of looping for ever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Robolectric's main looper does not run by itself; idling runs what was posted,
            // including account callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Logs the seed's user in from the launcher, as a user does, and answers the main screen that
     * the app opens.
     */
    protected static MainActivity login() throws InterruptedException {
        // setup runs the launcher through to resumed; with no account yet it starts the login
        // screen.
        MainStartupActivity start = Robolectric.buildActivity(MainStartupActivity.class).setup().get();
        AuthenticationActivity login = next(start, AuthenticationActivity.class);
        ((EditText) login.findViewById(R.id.login_username)).setText(USER);
        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishes only once the server has accepted the credentials.
        waitFor(login::isFinishing);
        // After login the launcher starts itself again, and that new instance starts the cache
        // loader.
        CacheLoaderActivity loader = next(next(start, MainStartupActivity.class), CacheLoaderActivity.class);
        // peek leaves the intent in place for next to take; the loader starts the main screen only
        // when loading is done.
        waitFor(() -> shadowOf(loader).peekNextStartedActivity() != null);
        return next(loader, MainActivity.class);
    }

    /** The app's accounts on the device. */
    protected static int accounts() {
        // Returns a count, so tests can check that a login added exactly one account.
        return AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType(AuthenticationService.ACCOUNT_TYPE).length;
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent out, so the same start is not found twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Only explicit intents can match: the check compares class names, and a missing intent
        // fails the assertion before getComponent is reached.
        assertTrue("no " + type.getSimpleName() + " started", intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        // Built from the intent, so the new activity sees its extras; setup takes it to resumed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A request to the server stand-in as the seed's user, for the path under /api/internal; the
     * JSON, if any, is sent as its body.
     */
    protected static HttpURLConnection request(String method, String path, String json) throws IOException {
        // The same property that APIClient.BASE_API_LOCATION is built from, so tests reach the
        // server the app talks to.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("valtatix.api.base")
                + "/api/internal" + path).openConnection();
        connection.setRequestMethod(method);
        // Basic auth over "user:password" in UTF-8, then Base64.
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)));
        // setDoOutput must come before getOutputStream, which otherwise throws; without JSON no
        // body is sent.
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Returned unread; without a body the request goes out only when the caller first asks for
        // the response.
        return connection;
    }

    /** What the server stand-in holds at the path under /api/internal, or "" when it holds nothing there. */
    protected static String stored(String path) {
        try {
            HttpURLConnection connection = request("GET", path, null);
            // Every status other than 200, not only 404, gives "", as does a 200 with an empty
            // body.
            return connection.getResponseCode() == 200
                    ? new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            // Wrapped unchecked so callers can use stored inside lambdas and assertions without
            // throws clauses.
            throw new UncheckedIOException(e);
        }
    }
}
