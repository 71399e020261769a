/*
 * Runs one test through the account, the phone book sync, the cache loader and multiple selection,
 * all after a login. The colleague picker is built directly with extension keys, and its result is
 * read from its shadow. Saving colleagues to the phone book is checked in two steps: first that
 * the app asks Android for a sync, then by running the sync adapter the way Android would. The
 * rows that SyncRulesTest.rows() lists are checked after each sync. Last, the test empties the
 * cache and then removes the account, and it checks which screen the startup activity opens next
 * in each case.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import se.valtatix.android.otg.account.AuthenticationActivity;
import se.valtatix.android.otg.account.AuthenticationService;
import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.activity.MainStartupActivity;
import se.valtatix.android.otg.cache.Cache;
import se.valtatix.android.otg.cache.CacheLoaderActivity;
import se.valtatix.android.otg.contact.ContactSyncService;
import se.valtatix.android.otg.features.queue.overview.SelectUserActivity;
import se.valtatix.android.otg.features.settings.ColleaguesAndContactsActivity;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class SyncJobTest extends AppTestBase {

    @Test
    public void accountContactSyncCacheLoaderAndMultiSelect() throws Exception {
        // Called before login, so the contacts are in place when the app first loads.
        SyncRulesTest.setUpContacts();
        // The login has to create exactly one account, the one the sync runs under.
        login();
        assertEquals(1, accounts());
        // The app's only account, as the count above has just shown.
        Account account = AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(AuthenticationService.ACCOUNT_TYPE)[0];

        // multi-select answers its caller with the colleagues picked (a second tap unpicks)
        ArrayList<ExtensionEntityKey> keys = new ArrayList<>(List.of(ExtensionEntityKey.fromString("extension-102"), ExtensionEntityKey.fromString("extension-103")));
        // The picker gets the extension keys in its DATA extra, and the rows are only read once
        // the list has loaded.
        SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class, new Intent().putExtra(SelectUserActivity.DATA, keys)).setup().get();
        waitFor(() -> shown(select.getWindow().getDecorView(), "Sara Nilsson") != null);
        // Sara is tapped once and Erik twice; the second tap on Erik undoes the first.
        for (String name : List.of("Sara Nilsson", "Erik Lund", "Erik Lund")) {
            View row = shown(select.getWindow().getDecorView(), name);
            // The text view has no listener of its own, so the test climbs to the ancestor that
            // takes the click.
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            row.performClick();
        }
        // The action bar text confirms the picks and sets the result.
        select.findViewById(R.id.actionbar_edit_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        List<ExtensionDTO> picked = (List<ExtensionDTO>) shadowOf(select).getResultIntent().getSerializableExtra(SelectUserActivity.DATA);
        // Only one pick is left, which shows that the second tap removed Erik.
        assertEquals(1, picked.size());
        assertEquals("extension-103", picked.get(0).getKey().getKey());

        // the user chooses to save the colleagues (bound contacts) to the phone book
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY, true);
        int requests = status.syncRequests;
        ColleaguesAndContactsActivity settings = Robolectric.buildActivity(ColleaguesAndContactsActivity.class).setup().get();
        settings.findViewById(R.id.save_to_telephonebook).performClick();
        // The dialog that the save button opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first choice in the dialog's list.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count rises only once the app has asked for a contacts sync for this account.
        waitFor(() -> status.syncRequests > requests);

        // Runs the sync here, since the request alone writes nothing to the phone book.
        sync(account);
        List<String> rows = SyncRulesTest.rows();
        // The message argument prints all rows if one is missing.
        assertTrue(rows.toString(), rows.containsAll(List.of("contact-202 Erik", "contact-202 +46701234502 mobile",
                "contact-202 +46812345602 work", "contact-203 +46701234503 mobile")));
        // No row of contact-210 may reach the phone book.
        assertTrue(rows.stream().noneMatch(row -> row.startsWith("contact-210")));

        // a colleague removed on the server (the extension and its bound contact) leaves the phone on the next sync
        assertEquals(204, request("DELETE", "/extensions/extension-102", null).getResponseCode());
        assertEquals(204, request("DELETE", "/contacts/contact-202", null).getResponseCode());
        sync(account);
        // After the next sync the removed colleague has no rows left.
        assertTrue(SyncRulesTest.rows().stream().noneMatch(row -> row.startsWith("contact-202")));
        // The other colleague's row survives that sync.
        assertTrue(SyncRulesTest.rows().contains("contact-203 +46701234503 mobile"));

        // a start with an empty cache fills it from the server
        Cache cache = ValtatixApplication.getAPIClient().getCache();
        // With the cache empty, the startup screen has to go through the loader.
        cache.clearCache();
        CacheLoaderActivity loader = next(Robolectric.buildActivity(MainStartupActivity.class).setup().get(), CacheLoaderActivity.class);
        // The loader starts the main screen only once it has loaded, so the test waits for that
        // start.
        waitFor(() -> shadowOf(loader).peekNextStartedActivity() != null);
        next(loader, MainActivity.class);
        // The session's contact has to come from the server, since the cache was emptied.
        assertEquals("Anna", cache.getSession().getExtension().getContact().getFirstName());
        assertNotNull(cache.getCustomer());

        // the account removed in Android's settings: the app asks for a login again
        AccountManager.get(RuntimeEnvironment.getApplication()).removeAccount(account, null, null, null);
        // No accounts are left after the removal.
        assertEquals(0, accounts());
        // next() checks that the startup screen now leads to the login screen.
        next(Robolectric.buildActivity(MainStartupActivity.class).setup().get(), AuthenticationActivity.class);
    }

    /** The shown text view under root with the text, or null. */
    private static TextView shown(View root, String text) {
        // Matches only the exact text, and only on a view that is shown.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // The condition checks for a group on every pass, so a view that is not a group is never
        // searched.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Does what Android's sync manager does on the request: binds the app's sync adapter and runs it to its end. */
    private static void sync(Account account) throws Exception {
        // Binds the sync service with the sync adapter action and wraps the binder it returns as
        // the adapter interface.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(ContactSyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter")));
        AtomicBoolean done = new AtomicBoolean();
        // the sync adapter takes requests from the system only
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                // Set when the adapter reports its end; waitFor polls this flag.
                done.set(true);
            }
        }, ContactsContract.AUTHORITY, account, new Bundle());
        ShadowBinder.reset();
        // Returns only after onFinished, so the rows read next are those this sync wrote.
        waitFor(done::get);
    }
}
