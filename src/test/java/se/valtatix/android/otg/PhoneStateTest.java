package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import se.valtatix.android.otg.module.calloptions.CallOptionsService;
import se.valtatix.android.otg.module.calloptions.CallOptionsView;

/** The phone state receiver follows a call of the phone's own through ringing, answer and hang-up. */
public class PhoneStateTest extends AppTestBase {
    /**
     * The caller's number, which the seed must resolve to the name "Erik Lund" shown in the
     * widget.
     */
    private static final String ERIK = "+46812345602";

    /** The seed, with the user's mobile subscription traffic controlled, in her session as in her extension. */
    @Override
    protected String seed() {
        try {
            ObjectMapper json = new ObjectMapper();
            // Starts from the default seed file and writes a changed copy.
            ObjectNode seed = (ObjectNode) json.readTree(new File(super.seed()));
            // One subscription node goes under both paths. In JSON Pointer, "~1" stands for "/",
            // so the second path addresses the store key "/api/internal/extensions", element 0.
            ObjectNode subscription = seed.objectNode().put("trafficControlled", true);
            ((ObjectNode) seed.at("/users/0/session/extension")).set("mobileSubscription", subscription);
            ((ObjectNode) seed.at("/store/~1api~1internal~1extensions/0")).set("mobileSubscription", subscription);
            // A temporary file, because seed() returns a path, not content.
            File file = File.createTempFile("seed", ".json");
            json.writeValue(file, seed);
            return file.getPath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void theReceiverFollowsACallsStates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants overlay permission; without it the call widget cannot be added as a window.
        ShadowSettings.setCanDrawOverlays(true);
        login();
        // Turns on the call control buttons for the logged-in user, which the answered step looks
        // for.
        ValtatixApplication.getUserSettings().setCallControlButtonsEnabled(ValtatixApplication.getLoggedInKey(), true);

        // Ringing: the widget shows who calls.
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        // The broadcast only requests the service. It is run here from the intent the receiver
        // started, with start id 1.
        ServiceController<CallOptionsService> service = Robolectric.buildService(CallOptionsService.class, started()).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        waitFor(() -> widget() != null);
        assertEquals("Erik Lund", ((TextView) widget().findViewById(R.id.caller_id)).getText().toString());

        // Answered: once the PBX reports the call up, the widget offers forward and toggle.
        put("{\"activeCalls\":[{\"key\":\"activecall-702\",\"number\":\"" + ERIK + "\",\"state\":\"up\"}]}");
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        // The off-hook broadcast starts the service again; its new intent is delivered as start id
        // 2.
        service.withIntent(started()).startCommand(0, 2);
        waitFor(() -> widget().findViewById(R.id.toggle_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, widget().findViewById(R.id.callerid_container).getVisibility());

        // Idle: the widget goes and the service stops.
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        waitFor(() -> widget() == null);
        // Going idle makes the service stop itself, not just remove the widget.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, ERIK);
    }

    /** The call options service that the receiver started last. */
    private static Intent started() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // Each poll takes one started service off the queue. Starts of other services are dropped
        // until one for CallOptionsService turns up.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && CallOptionsService.class.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    /** The call options widget on the screen, if any. */
    private static CallOptionsView widget() {
        // Searches the windows added through the window manager; returns null when the widget has
        // been removed.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof CallOptionsView) {
                return (CallOptionsView) view;
            }
        }
        return null;
    }

    /** Merges the JSON into the seed user's extension on the stub server, as the PBX reports it. */
    private void put(String json) throws Exception {
        // The stub server answers 200 to an accepted merge.
        assertEquals(200, request("PUT", "/extensions/extension-101", json).getResponseCode());
    }
}
