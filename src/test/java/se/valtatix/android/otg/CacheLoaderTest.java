/*
 * Covers a stored password that stops working. After a normal login, the account's password is
 * overwritten and the cache is cleared, so the next start goes through CacheLoaderActivity and
 * lands on the login screen with the username filled in and locked. Entering the right password
 * stores it on the same account, and the start chain reaches MainActivity again. UpdatingAccounts
 * adds updateCredentials to the account shadow, so an updateCredentials call reaches the app's
 * authenticator.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import se.valtatix.android.otg.account.AuthenticationActivity;
import se.valtatix.android.otg.account.AuthenticationService;
import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.activity.MainStartupActivity;
import se.valtatix.android.otg.cache.CacheLoaderActivity;

/**
 * Registers UpdatingAccounts for AccountManager; since it extends AccountServiceShadow, addAccount
 * behaves as in the other tests.
 */
@Config(shadows = CacheLoaderTest.UpdatingAccounts.class)
public class CacheLoaderTest extends AppTestBase {

    @Test
    public void refusedPasswordIsAskedForAgainAndTheAppGoesOn() throws Exception {
        login();
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // Index 0 relies on login() having left at least one account of the app's type.
        Account account = accounts.getAccountsByType(AuthenticationService.ACCOUNT_TYPE)[0];
        // the password changed elsewhere, so the server refuses the stored one
        accounts.setPassword(account, "Winter-2023");
        // Cleared so the next start must load from the server with the changed password.
        ValtatixApplication.getAPIClient().getCache().clearCache();

        // A fresh launcher start, not the one from login(), hands over to the loader.
        CacheLoaderActivity loader = next(Robolectric.buildActivity(MainStartupActivity.class).setup().get(), CacheLoaderActivity.class);
        // peekNextStartedActivity leaves the intent in place, so next() can still take it once the
        // loader has started its screen.
        waitFor(() -> shadowOf(loader).peekNextStartedActivity() != null);
        AuthenticationActivity login = next(loader, AuthenticationActivity.class);
        EditText username = login.findViewById(R.id.login_username);
        assertEquals(USER, username.getText().toString());
        // Locked: only the password can be entered again here.
        assertFalse(username.isEnabled());
        assertEquals("Please enter your username and password", ((TextView) login.findViewById(R.id.login_errormessage)).getText().toString());

        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        // Read from the account fetched earlier, so the new password was written to that same
        // account.
        assertEquals(PASSWORD, accounts.getPassword(account));
        // The finished login sends the loader back to the launcher, which hands over to a second
        // loader.
        CacheLoaderActivity again = next(next(loader, MainStartupActivity.class), CacheLoaderActivity.class);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        next(again, MainActivity.class);
    }

    /**
     * Android's account service for updateCredentials too, which AccountServiceShadow lacks: asks
     * the app's authenticator and starts, from the caller, the screen it answers with.
     */
    @Implements(AccountManager.class)
    public static class UpdatingAccounts extends AccountServiceShadow {

        /**
         * Binds its own AuthenticationService as addAccount does, but ignores callback and handler
         * and returns no future; the answer's intent is started from the given activity.
         */
        @Implementation
        protected AccountManagerFuture<Bundle> updateCredentials(Account account, String authTokenType, Bundle options,
                Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) throws Exception {
            IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
                    .buildService(AuthenticationService.class).create().get()
                    .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
            authenticator.updateCredentials(new IAccountAuthenticatorResponse.Stub() {
                @Override
                public void onResult(Bundle result) {
                    // Every answer is treated as a screen to show, started from the caller so the
                    // test can pick it up with next().
                    activity.startActivity(result.getParcelable(AccountManager.KEY_INTENT));
                }

                @Override
                public void onRequestContinued() {
                }

                // Errors are dropped, so a failing authenticator starts nothing and waitFor runs
                // until its twenty-second limit.
                @Override
                public void onError(int code, String message) {
                }
            }, account, authTokenType, options);
            // Callers get no future back; only the started activity shows the outcome.
            return null;
        }
    }
}
