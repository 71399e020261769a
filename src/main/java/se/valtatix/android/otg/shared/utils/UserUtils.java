package se.valtatix.android.otg.shared.utils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.account.AuthenticationService;

/**
 * Tells whether a user is signed in on the device and starts the sign-in flow when not.
 */
public class UserUtils {
    private static final Logger LOG = LoggerFactory.getLogger(UserUtils.class);

    /**
     * Told once the sign-in flow is over; signedIn is false when it failed or was cancelled.
     */
    public interface SignInCallback {
        void onSignInDone(boolean signedIn);
    }

    /**
     * A user is signed in when the app's account exists on the device.
     */
    public static boolean isUserSignedIn(Context context) {
        try {
            return AccountUtils.getAccount(context) != null;
        } catch (AccountException e) {
            // A failed account lookup counts as not signed in rather than being passed on.
            return false;
        }
    }

    /**
     * Shows the login screen through the account manager, as the launcher does, and reports
     * whether an account was created and can be found.
     */
    public static void signInUser(Activity activity, SignInCallback callback) {
        // With a null handler the callback runs on the main thread.
        AccountManager.get(activity).addAccount(AuthenticationService.ACCOUNT_TYPE, null, null, null, activity,
                future -> {
                    boolean signedIn = false;
                    try {
                        Bundle result = future.getResult();
                        // Both the success flag and a findable account are needed; a missing flag
                        // counts as failure.
                        signedIn = result.getBoolean(AuthenticationService.EXTRA_AUTHENTICATION_SUCCESSFUL, false)
                                && AccountUtils.getAccount(activity, result.getString(AccountManager.KEY_ACCOUNT_NAME)) != null;
                    } catch (Exception e) {
                        // Cancellation, authenticator errors and lookup failures all end here and
                        // leave signedIn false.
                        LOG.trace("Sign in was not completed", e);
                    }
                    // Reached in every outcome, so the caller is always told exactly once.
                    callback.onSignInDone(signedIn);
                }, null);
    }
}
