/*
 * Tests register it through Config(shadows = ...). Each addAccount call builds its own
 * AuthenticationService, binds it, and lets the authenticator's answer either fill a Future or
 * start a screen. The Future is filled with the authenticator's bundle or with an error bundle.
 * When the answer carries an intent and an activity was given, the Future stays unset, and this
 * path never runs the callback.
 */
package se.valtatix.android.otg;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.TimeUnit;

import se.valtatix.android.otg.account.AuthenticationService;

/**
 * Plays Android's account service for the app's account type, which Robolectric's AccountManager
 * lacks: addAccount binds the app's AuthenticationService and asks its authenticator, starts the
 * activity it answers with, and hands that activity's result to the caller's callback.
 */
@Implements(AccountManager.class)
public class AccountServiceShadow extends ShadowAccountManager {

    /**
     * Returns the Future at once; whether it is already done depends on whether the authenticator
     * has answered through the response stub by then.
     */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        // Made before the authenticator is asked so the response stub can fill it; a null handler
        // is replaced inside Future.
        Future future = new Future(callback, handler);
        // the caller here is Android's account service, which holds this permission
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // A new service instance is built and bound on every call, so no authenticator object is
        // shared between calls.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
                .buildService(AuthenticationService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        try {
            authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
                @Override
                public void onResult(Bundle result) {
                    // An intent asks for a screen; with an activity to start it from, the screen
                    // takes over and the Future is left unset.
                    Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
                    if (intent != null && activity != null) {
                        activity.startActivity(intent);
                    } else {
                        // A plain result, or an intent with no activity to start it from,
                        // completes the Future and schedules the callback.
                        future.set(result);
                    }
                }

                @Override
                public void onRequestContinued() {
                }

                @Override
                public void onError(int code, String message) {
                    // The error is returned as a result bundle under KEY_ERROR_MESSAGE rather than
                    // thrown, so getResult gives it like any answer; the code is dropped.
                    Bundle error = new Bundle();
                    error.putString(AccountManager.KEY_ERROR_MESSAGE, message);
                    future.set(error);
                }
            }, accountType, authTokenType, requiredFeatures, options == null ? new Bundle() : options);
        } catch (android.os.RemoteException e) {
            // Rethrown unchecked because the shadowed signature declares no checked exception.
            throw new IllegalStateException(e);
        }
        return future;
    }

    /**
     * Holds one result without blocking: getResult gives whatever was set, null before that, and
     * cancel never succeeds.
     */
    private static final class Future implements AccountManagerFuture<Bundle> {
        private final AccountManagerCallback<Bundle> mCallback;
        private final Handler mHandler;
        private Bundle mResult;

        Future(AccountManagerCallback<Bundle> callback, Handler handler) {
            mCallback = callback;
            // With no handler the callback runs on the main looper, so a test must idle that
            // looper, as waitFor does, before it fires.
            mHandler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
        }

        void set(Bundle result) {
            mResult = result;
            if (mCallback != null) {
                // Posted, not run inline, so the callback sees the Future already done and runs
                // only when the handler's looper is idled.
                mHandler.post(() -> mCallback.run(this));
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            // Done only once a non-null bundle is set.
            return mResult != null;
        }

        @Override
        public Bundle getResult() {
            return mResult;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) {
            // Ignores the timeout and never waits; gives null if nothing was set yet.
            return mResult;
        }
    }
}
