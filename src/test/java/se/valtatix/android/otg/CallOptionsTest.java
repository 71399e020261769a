/*
 * Tests that each value of the user's call method setting sends ContactHelper.performCall a
 * different way: ASK shows the call dialog, DIRECT starts a phone call intent, DIAL_BACK leads to
 * a call-back entry in extension-101's stored active calls, and SOFTPHONE starts the SoftphoneImpl
 * service. All four steps share one logged-in activity and one settings object. They run in order,
 * and each must leave nothing behind for the next, so the ASK dialog is cancelled and waited away
 * before DIRECT runs.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.features.settings.UserSettings;
import se.valtatix.android.otg.features.settings.UserSettings.CallMethod;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.softphone.SoftphoneImpl;

/** The way of calling that the call method setting chooses. */
public class CallOptionsTest extends AppTestBase {
    private static final String ERIK = "+46812345602";

    @Test
    public void theCallMethodSettingChoosesHowToCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The grant and both SIP features are set before login, so they already hold when the app
        // starts; ACTION_CALL in the DIRECT step needs CALL_PHONE.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP_VOIP, true);
        MainActivity main = login();
        UserSettings settings = ValtatixApplication.getUserSettings();

        // ASK: the dialog offers the softphone and the phone's own call, not the PBX's call-back.
        settings.setCallMethod(ValtatixApplication.getLoggedInKey(), CallMethod.ASK);
        // Every step here passes false as the third argument; CallsJobTest passes true during an
        // active call and gets transfer rows instead.
        ContactHelper.performCall(main, ERIK, false);
        waitFor(() -> dialog(main) != null);
        View rows = dialog(main).getView();
        assertEquals(View.VISIBLE, rows.findViewById(R.id.call_dialog_sip).getVisibility());
        assertEquals(View.VISIBLE, rows.findViewById(R.id.call_dialog_directly).getVisibility());
        assertEquals(View.GONE, rows.findViewById(R.id.call_dialog_me).getVisibility());
        rows.findViewById(R.id.call_dialog_cancel).performClick();
        // Waiting until the fragment is gone keeps the DIRECT step's assertNull from seeing this
        // dialog.
        waitFor(() -> dialog(main) == null);

        // DIRECT: the phone calls the number at once.
        settings.setCallMethod(ValtatixApplication.getLoggedInKey(), CallMethod.DIRECT);
        ContactHelper.performCall(main, ERIK, false);
        // getNextStartedActivity takes the intent off Robolectric's queue, so later steps cannot
        // see it again.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + ERIK, call.getDataString());
        assertNull(dialog(main));

        // DIAL_BACK: the PBX is asked to call the user back.
        settings.setCallMethod(ValtatixApplication.getLoggedInKey(), CallMethod.DIAL_BACK);
        ContactHelper.performCall(main, ERIK, false);
        // The call-back shows only as an entry of type mex in the stored active calls, so the step
        // polls for it rather than asserting at once.
        waitFor(() -> stored("/extensions/extension-101/activeCalls").contains("\"type\":\"mex\""));

        // SOFTPHONE: the softphone service is started for the call.
        settings.setCallMethod(ValtatixApplication.getLoggedInKey(), CallMethod.SOFTPHONE);
        ContactHelper.performCall(main, ERIK, false);
        // Only the started component's class name is checked; unlike CallsJobTest.startedService,
        // the service itself is not created.
        assertEquals(SoftphoneImpl.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Finds the call dialog by the fragment tag equal to the R.string.call text; returns null once
     * it is dismissed.
     */
    private static DialogFragment dialog(MainActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.call));
    }
}
