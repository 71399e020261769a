/*
 * Runs one softphone call and then a blind transfer against the logged-in app under Robolectric.
 * The call goes from ContactHelper.performCall through the call dialog's SIP row to SoftphoneImpl,
 * which startedService builds by hand and hands back as the answer to the app's bind. The call bar
 * then leads to VoipActivity, where the hang-up action ends the call. After that, a PUT of
 * extension-101's state puts the seeded active call on the bar. A second performCall with true
 * offers a blind transfer, and its stored callTransfer is read back as JSON.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.sip.SipManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.module.voip.VoipActivity;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.softphone.SoftphoneImpl;

public class CallsJobTest extends AppTestBase {
    @Test
    public void callsAColleagueOverTheSoftphone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.USE_SIP, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP_VOIP, true);
        // The ring-back tone: Robolectric's media player plays only sources it is told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.euro),
                new ShadowMediaPlayer.MediaInfo());
        // The app waits one second for the softphone to start; Robolectric loads its classes slower than that.
        Robolectric.buildService(SoftphoneImpl.class).create().destroy();
        MainActivity main = login();

        ContactHelper.performCall(main, "+46812345602", false);
        waitFor(() -> dialog(main) != null);
        dialog(main).getView().findViewById(R.id.call_dialog_sip).performClick();
        // Blocks until the app asks for SoftphoneImpl, then creates it; a non-null foreground
        // notification shows its start command ran.
        SoftphoneImpl softphone = startedService(SoftphoneImpl.class);
        assertNotNull(shadowOf(softphone).getLastForegroundNotification());
        // hasProfile and SipManager.isOpened together check that the profile was opened under the
        // extension's cleartext SIP user at sip.example.com.
        waitFor(softphone::hasProfile);
        String user = ValtatixApplication.getLoggedInExtension().getSipInfo().getCleartextUsername();
        assertTrue(SipManager.newInstance(app).isOpened("sip:" + user + "@sip.example.com"));

        View bar = main.findViewById(R.id.active_call);
        waitFor(() -> text(bar, R.id.caller_type).contains(main.getString(R.string.calling)));
        assertEquals("Erik Lund", text(bar, R.id.caller_name));
        // Runs main-looper tasks that fall due within the next second of Robolectric's clock,
        // before isInCall is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(softphone::isInCall);
        bar.performClick();
        VoipActivity voip = next(main, VoipActivity.class);
        waitFor(() -> voip.findViewById(R.id.active_call_action_layout).getVisibility() == View.VISIBLE);
        voip.findViewById(R.id.active_call_action).performClick();
        waitFor(voip::isFinishing);
        // Once the hang-up action has finished the activity, the service must hold no call.
        assertFalse(softphone.hasCall());

        // The PBX reports the seed's active call on the extension; the call bar shows it.
        String calls = "/extensions/extension-101/activeCalls";
        // The body reuses the stored active calls unchanged, so the bar can only show a call
        // already in the seed; 200 means the PUT was accepted.
        assertEquals(200, request("PUT", "/extensions/extension-101", "{\"state\":\"inCall\",\"activeCalls\":" + stored(calls) + "}").getResponseCode());
        waitFor(() -> text(bar, R.id.caller_name).equals("Sara Nilsson"));
        // With true as third argument, during the active call, the dialog offers transfer rows;
        // blind transfer should store a callTransfer on activecall-701.
        ContactHelper.performCall(main, "+46812345602", true);
        waitFor(() -> dialog(main) != null);
        dialog(main).getView().findViewById(R.id.transfer_blind).performClick();
        waitFor(() -> stored(calls + "/activecall-701").contains("\"callTransfer\""));
        // Parsing with Jackson checks transferType and destination as exact field values rather
        // than substrings.
        JsonNode transfer = new ObjectMapper().readTree(stored(calls + "/activecall-701")).get("callTransfer");
        assertEquals("blind", transfer.get("transferType").asText());
        assertEquals("+46812345602", transfer.get("destination").asText());
    }

    private static DialogFragment dialog(MainActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.call));
    }

    /**
     * Assumes the id names a TextView under parent; a missing view or another view type throws.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Creates the service that the app started, as Android would, and answers its binding with it. */
    static <T extends Service> T startedService(Class<T> type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda keep the intent it fetched, because locals captured
        // by a lambda must be effectively final.
        Intent[] started = new Intent[1];
        // Each poll removes the next started service from the queue, so intents for other services
        // started earlier are dropped until one for type appears.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && type.getName().equals(started[0].getComponent().getClassName()));
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, as for a first
        // start.
        T service = Robolectric.buildService(type, started[0]).create().startCommand(0, 1).get();
        // From now on, any bind with an intent for type receives the binder this service returned
        // for the started intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(started[0]));
        return service;
    }
}
