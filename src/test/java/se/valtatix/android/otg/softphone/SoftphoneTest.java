/*
 * Creates a SoftphoneImpl service and records its call-state broadcasts in mStates, so one list
 * shows the order of states a call went through. register() sets up a SIP profile and waits for
 * its callback; registered() asks SipManager whether that user's profile is open.
 */
package se.valtatix.android.otg.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.sip.SipAudioCall;
import android.net.sip.SipManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.valtatix.android.otg.AppTestBase;
import se.valtatix.android.otg.R;

/** Registration and call states as SoftphoneImpl keeps them, on the SIP stand-in. */
public class SoftphoneTest extends AppTestBase {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<String> mStates = new ArrayList<>();
    private SoftphoneImpl mSoftphone;

    @Before
    public void startSoftphone() {
        mSoftphone = Robolectric.buildService(SoftphoneImpl.class).create().get();
        IntentFilter filter = new IntentFilter(Softphone.ACTION_CALL_PREPARING);
        for (String action : Arrays.asList(Softphone.ACTION_CALLING, Softphone.ACTION_RINGING_BACK,
                Softphone.ACTION_CALL_ESTABLISHED, Softphone.ACTION_CALL_ENDED, Softphone.ACTION_ERROR)) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the text after the last dot, e.g. an action ending in .CALL_ENDED adds
                // CALL_ENDED, the form the expected list uses.
                mStates.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter);
        // ShadowMediaPlayer only prepares data sources it has media info for; this registers
        // default info for the euro raw resource's android.resource Uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + mApp.getPackageName() + "/" + R.raw.euro),
                new ShadowMediaPlayer.MediaInfo());
    }

    private void register(String user) throws InterruptedException {
        // A one-element array, as a lambda can set an element but not a local variable; waitFor
        // checks it until the callback has run.
        boolean[] done = new boolean[1];
        mSoftphone.setupProfile(new SIPCredentials(user, "secret", "sip.example.com"), true, () -> done[0] = true);
        waitFor(() -> done[0]);
    }

    private boolean registered(String user) throws Exception {
        return SipManager.newInstance(mApp).isOpened("sip:" + user + "@sip.example.com");
    }

    @Test
    public void anotherUsersRegistrationReplacesTheFirst() throws Exception {
        register("201");
        // Registering the same user again keeps its profile open; only a different user closes the
        // earlier one.
        register("201");
        assertTrue(registered("201"));
        register("202");
        assertFalse(registered("201"));
        assertTrue(registered("202"));
        assertTrue(mSoftphone.hasProfile());
    }

    @Test
    public void aCallBeforeTheSetupFailsAndLeavesNoCallInProgress() {
        assertFalse(mSoftphone.makeCall("123"));
        assertFalse(mSoftphone.isCallInProgress());
    }

    @Test
    public void callRingsIsEstablishedAndItsEndClosesTheProfileUntilTheNextSetup() throws Exception {
        register("203");
        assertTrue(mSoftphone.makeCall("123,,4567"));
        // Everything from the first comma on is left out of the talking-to number.
        assertEquals("123", mSoftphone.getTalkingTo());
        assertTrue(mSoftphone.isCallInProgress());
        // Advances the main looper by a second so the call's posted steps run before waiting for
        // the call to be up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(mSoftphone::isInCall);
        assertTrue(mSoftphone.holdCall());
        assertTrue(mSoftphone.isHolding());

        SipAudioCall.peerHangsUp();
        waitFor(() -> !mSoftphone.hasCall());
        // ERROR is listened for but not expected: this call goes through exactly these five states
        // in this order.
        assertEquals(Arrays.asList("CALL_PREPARING", "CALLING", "RINGING_BACK", "CALL_ESTABLISHED", "CALL_ENDED"), mStates);
        // The hang-up also closed the profile, so a new register is needed before the next call.
        assertFalse(mSoftphone.hasProfile());
        register("203");
        assertTrue(mSoftphone.hasProfile());
    }
}
