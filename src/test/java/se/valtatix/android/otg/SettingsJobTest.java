/*
 * Logs in as a test user, then walks the Settings tab and each screen its rows open, checking what
 * the screens show and what the stubbed server has stored. A general setting is checked across an
 * app restart that is rebuilt through the startup and cache-loader activities, after which the
 * views are fetched again from the new main activity. The helpers settingsTab, open and text let
 * the test tap a tab or row, take the activity that tap started, and read a text view by id.
 * Asynchronous answers are awaited with waitFor before anything is asserted.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.activity.MainStartupActivity;
import se.valtatix.android.otg.cache.CacheLoaderActivity;
import se.valtatix.android.otg.features.mobiledata.MobileDataActivity;
import se.valtatix.android.otg.features.purchase.FlowFreeUpgradeActivity;
import se.valtatix.android.otg.features.purchase.LicenseInfoActivity;
import se.valtatix.android.otg.features.settings.AboutActivity;
import se.valtatix.android.otg.features.settings.ColleaguesAndContactsActivity;
import se.valtatix.android.otg.features.settings.GeneralSettingsActivity;
import se.valtatix.android.otg.features.settings.WebAppSettings;
import se.valtatix.android.otg.features.settings.pep.CalloutMinutesActivity;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;

public class SettingsJobTest extends AppTestBase {

    @Test
    public void settingsTabAndItsScreens() throws Exception {
        MainActivity main = login();
        // Left at once for another tab, the settings screen drops its late callout minutes answer.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Exceptions left uncaught on this thread are recorded here rather than ending the test,
        // so the assertNull below can check that leaving the tab early caused no crash.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash.set(e));
        main.findViewById(R.id.navview2).findViewWithTag(MainActivityFragment.FragmentType.SETTINGS).performClick();
        // Running the pending transactions at once attaches the settings fragment and then
        // replaces it, before its callout minutes request can be answered.
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.navview2).findViewWithTag(MainActivityFragment.FragmentType.COLLEAGUES).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // Waiting one second gives that late answer time to reach the detached fragment; the
        // handler is reset before the assertion so later failures report normally.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash.get());
        View settings = settingsTab(main);
        assertEquals("Anna Berg", text(settings, R.id.user_title));

        // A general setting is kept across a restart of the app.
        GeneralSettingsActivity general = open(main, settings.findViewById(R.id.general_holder), GeneralSettingsActivity.class);
        general.findViewById(R.id.call_method).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's list item at position 2 is checked directly, then confirmed with the
        // positive button; after the restart the row must read "Softphone".
        dialog.getListView().setItemChecked(2, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A freshly built MainStartupActivity starts the cache loader; once the loader has started
        // its next activity, that MainActivity replaces main, because views of the old activity no
        // longer reflect stored settings.
        CacheLoaderActivity loader = next(Robolectric.buildActivity(MainStartupActivity.class).setup().get(), CacheLoaderActivity.class);
        waitFor(() -> shadowOf(loader).peekNextStartedActivity() != null);
        main = next(loader, MainActivity.class);
        settings = settingsTab(main);
        general = open(main, settings.findViewById(R.id.general_holder), GeneralSettingsActivity.class);
        assertEquals("Softphone", text(general.findViewById(R.id.call_method), R.id.value));

        ColleaguesAndContactsActivity contacts = open(general, general.findViewById(R.id.colleagues_and_contacts), ColleaguesAndContactsActivity.class);
        contacts.findViewById(R.id.external_contacts_value).performClick();
        // A newly built screen reads the switch again, so the check passes only if the tap was
        // kept, not merely shown.
        contacts = Robolectric.buildActivity(ColleaguesAndContactsActivity.class).setup().get();
        assertTrue(((CompoundButton) contacts.findViewById(R.id.external_contacts_value)).isChecked());

        general.findViewById(R.id.call_waiting).performClick();
        // general was reassigned above, so the lambda needs this effectively final copy.
        GeneralSettingsActivity host = general;
        waitFor(() -> host.findViewById(R.id.call_waiting_switch) != null);
        CompoundButton callWaiting = general.findViewById(R.id.call_waiting_switch).findViewById(R.id.valtatix_switch);
        assertTrue(callWaiting.isChecked());
        assertEquals("Call waiting", text(general.findViewById(R.id.call_waiting_switch), R.id.valtatix_switch_title));
        callWaiting.performClick();
        // Passes only once the server's stored mobile extension holds callWaiting as false.
        waitFor(() -> stored("/extensions/extension-101/mobileExtension").contains("\"callWaiting\":false"));

        AboutActivity about = open(main, settings.findViewById(R.id.about), AboutActivity.class);
        assertTrue(text(about, R.id.about_version_value).endsWith(" 5.5.5.8.2"));
        assertEquals("file:///android_asset/license.txt", shadowOf((WebView) about.findViewById(R.id.about_webview)).getLastLoadedUrl());
        assertTrue(new String(about.getAssets().open("license.txt").readAllBytes()).contains("io.reactivex.rxjava2:rxjava 2.2.21 - Apache License 2.0"));

        WebAppSettings web = open(main, settings.findViewById(R.id.notifications), WebAppSettings.class);
        // The expected page is the base address from the valtatix.api.base system property
        // followed by the extension's notifications path.
        assertEquals(System.getProperty("valtatix.api.base") + "/embed/android/settings/extension-101/notifications/mobile",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // A flow customer's queue login row, filled in and opening its web settings page.
        assertEquals("Queue login", text(settings.findViewById(R.id.queuelogin), R.id.title));
        web = open(main, settings.findViewById(R.id.queuelogin), WebAppSettings.class);
        assertEquals(System.getProperty("valtatix.api.base") + "/embed/android/settings/extension-101/queuelogin",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        View minutesRow = settings.findViewById(R.id.callout_minutes_holder);
        // This row turns visible only after data arrives, so it is awaited before the tap.
        waitFor(() -> minutesRow.getVisibility() == View.VISIBLE);
        CalloutMinutesActivity minutes = open(main, minutesRow, CalloutMinutesActivity.class);
        // Usage 21 against a limit of 100 gives the 21% shown.
        assertEquals("21 minutes (21%)", text(minutes, R.id.usage_value));
        assertEquals("100 minutes", text(minutes, R.id.limit_value));
        FlowFreeUpgradeActivity upgrade = open(minutes, minutes.findViewById(R.id.upgradeformoreminutes), FlowFreeUpgradeActivity.class);
        View buy = upgrade.findViewById(R.id.upgrade_buy);
        // The buy button is enabled only after loading; the tap must end in the refusal message
        // for HTTP 402.
        waitFor(buy::isEnabled);
        buy.performClick();
        waitFor(() -> text(upgrade, R.id.upgrade_message).length() > 0);
        assertEquals("The purchase was refused (HTTP 402 Payment Required)", text(upgrade, R.id.upgrade_message));

        View licenceRow = settings.findViewById(R.id.licence_holder);
        waitFor(() -> licenceRow.getVisibility() == View.VISIBLE);
        LicenseInfoActivity licence = open(main, licenceRow, LicenseInfoActivity.class);
        waitFor(() -> text(licence, R.id.license_name).length() > 0);
        assertEquals("Flow Free", text(licence, R.id.license_name));
        assertEquals("Services included: 3", text(licence, R.id.license_service_limit));

        MobileDataActivity mobile = open(main, settings.findViewById(R.id.mobile_data_holder), MobileDataActivity.class);
        // The last-month field filling in marks the data as loaded before the this-month and
        // top-up values are checked.
        waitFor(() -> text(mobile, R.id.mobile_data_used_last_month).length() > 0);
        assertEquals("Used this month: 2300 of 10000", text(mobile, R.id.mobile_data_used_this_month));
        assertEquals("Top-ups this month: 1 of 3", text(mobile, R.id.mobile_data_top_ups));
    }

    /** Taps the Settings tab and answers the settings screen once it shows. */
    private static View settingsTab(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.navview2).findViewWithTag(MainActivityFragment.FragmentType.SETTINGS).performClick();
        // Both checks are needed: the fragment can exist while getView still answers null before
        // its view is created.
        waitFor(() -> main.getSettingsFragment() != null && main.getSettingsFragment().getView() != null);
        return main.getSettingsFragment().getView();
    }

    /** Taps the row and starts the activity that the tap started from the given one. */
    private static <T extends Activity> T open(Activity from, View row, Class<T> type) {
        // The tap must start an activity from the given one, else next has nothing of that type to
        // return.
        row.performClick();
        return next(from, type);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window from its decor view; the id must name a TextView, or the cast in
     * the other overload fails.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
