/*
 * Application subclass that owns the process-wide static state other code reads through static
 * getters: the API client, the logged-in extension key, user settings, the analytics tracker and
 * two reusable service connections. onCreate sets these up in order: leak detection, crash
 * reporting, a global RxJava error handler and analytics come first, then the singleton instance
 * and API client, then user settings. After that it restores a stored account's session into an
 * empty cache and finally resolves the logged-in key. The static getters only return useful values
 * after onCreate has run, and in the LeakCanary analyzer process they stay null. The activity and
 * fragment lifecycle callbacks only log events, and they run only once registerLifeCycleCallBacks
 * has been called.
 */
package se.valtatix.android.otg;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import io.fabric.sdk.android.Fabric;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.features.settings.SQLiteUserSettingsHandler;
import se.valtatix.android.otg.features.settings.UserSettings;
import se.valtatix.android.otg.shared.utils.AccountException;
import se.valtatix.android.otg.shared.utils.AccountUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.softphone.SoftphoneImpl;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.SessionDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

public final class ValtatixApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static final Logger LOG = LoggerFactory.getLogger(ValtatixApplication.class);
    /**
     * Account user-data name under which the logged-in extension key is stored as a string.
     * getUserExtensionEntityKey reads it and fills it in when it is missing.
     */
    public static final String USER_ENTITY_KEY = "ExtensionEntityKey";
    /**
     * Assigned partway through onCreate. Until then getInstance returns null and getAppContext
     * throws a NullPointerException.
     */
    private static ValtatixApplication instance;
    private static APIClient mAPIClient;
    /**
     * Memoized logged-in key, filled by setLoggedInKey or lazily by getLoggedInKey; once non-null
     * it is not refreshed from the session again.
     */
    private static ExtensionEntityKey mLoggedInKey;
    private static UserSettings mUserSettings;
    private static Tracker sTracker;
    private static GoogleAnalytics sAnalytics;

    private static ServiceConnection calloptionsServiceConnection;
    private static ServiceConnection voiceMessagePlayerServiceConnection;

    private RefWatcher refWatcher;

    public static ValtatixApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    /**
     * Returns the memoized key; if there is none and the API client exists, takes the key of the
     * cached session's extension and keeps it, so later calls skip the cache lookup.
     */
    public static ExtensionEntityKey getLoggedInKey() {
        if (mLoggedInKey == null && mAPIClient != null) {
            SessionDTO session = mAPIClient.getCache().getSession();
            if (session != null && session.getExtension() != null) {
                mLoggedInKey = session.getExtension().getKey();
            }
        }
        return mLoggedInKey;
    }

    /**
     * Get the logged in <code>ExtensionDTO</code>
     *
     * @return {@link ExtensionDTO} of the logged in extension
     */
    public static ExtensionDTO getLoggedInExtension() {
        // Looks the extension up in the API cache by key; if that yields null, falls back to the
        // extension embedded in the cached session, and returns null only when both are missing.
        // Requires the API client to exist.
        ExtensionDTO e = getAPIClient().getCache().getExtension(getLoggedInKey());
        if (e == null) {
            SessionDTO session = mAPIClient.getCache().getSession();
            if (session != null && session.getExtension() != null) {
                return session.getExtension();
            }
        }
        return e;
    }

    public static void setLoggedInKey(ExtensionEntityKey key) {
        mLoggedInKey = key;
    }

    /**
     * The field is static, so the client is built once per process and later calls keep the
     * existing instance and ignore the given directories.
     */
    private void createAPIClient(File cacheDir, File filesDir) {
        if (mAPIClient == null) {
            mAPIClient = new APIClient(cacheDir, filesDir);
        }
    }

    /**
     * Requires createAPIClient to have run first, otherwise mAPIClient is null and this throws.
     */
    public void initializeAPIClient(String username, String password) {
        mAPIClient.setUpClient(getApplicationContext(), username, password);
    }

    public static APIClient getAPIClient() {
        return mAPIClient;
    }

    public void startSoftphoneService() {
        Intent service = new Intent(this, SoftphoneImpl.class);
        // From API 26 the platform restricts background service starts, so a foreground start is
        // used there; the service must then promote itself to the foreground promptly or the
        // system stops it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }

    }

    /**
     * Created lazily on the first call and reused afterwards, so bind and unbind calls get the
     * same object, which unbindService needs to match the earlier binding. Both callbacks do
     * nothing.
     */
    public static ServiceConnection getCalloptionsServiceConnection() {

        if (calloptionsServiceConnection == null) {
            calloptionsServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className,
                                               IBinder service) {

                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                }
            };
        }

        return calloptionsServiceConnection;

    }

    /**
     * Same lazy, reused pattern as the call-options connection, with empty callbacks.
     */
    public static ServiceConnection getVoiceMessagePlayerServiceConnection() {
        if (voiceMessagePlayerServiceConnection == null) {
            voiceMessagePlayerServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {

                }


                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
        }

        return voiceMessagePlayerServiceConnection;
    }

    /**
     * The given context must belong to this application or the cast fails; in the analyzer process
     * refWatcher is never set and this returns null.
     */
    public static RefWatcher getRefWatcher(Context context) {
        ValtatixApplication application = (ValtatixApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Returning here leaves every static field unset in the analyzer process, so nothing below
        // may be assumed to have run there.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        refWatcher = LeakCanary.install(this);
        //initialize crashlytics + answers
        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());

        // Global handler for errors RxJava cannot deliver to a subscriber, for example after
        // disposal. Network I/O errors go to the shared subscriber error handler and interruptions
        // are dropped. NullPointerException, IllegalArgumentException and IllegalStateException
        // are passed to the thread's uncaught-exception handler as program errors. Anything else
        // is logged and then handled like an I/O error.
        RxJavaPlugins.setErrorHandler((Throwable throwable) ->
        {
            if (throwable instanceof UndeliverableException) {
                // Unwraps a single level, so the checks below test the exception that was
                // originally thrown rather than the wrapper.
                throwable = throwable.getCause();
            }
            if ((throwable instanceof IOException) || (throwable instanceof SocketException)) {
                SubscriberErrorHandler.handleThrowable(this, LOG, throwable);
                return;
            }
            if (throwable instanceof InterruptedException) {
                return;
            }
            if ((throwable instanceof NullPointerException) || (throwable instanceof IllegalArgumentException)) {
                Thread.currentThread().getUncaughtExceptionHandler()
                        .uncaughtException(Thread.currentThread(), throwable);
                return;
            }
            if (throwable instanceof IllegalStateException) {
                Thread.currentThread().getUncaughtExceptionHandler()
                        .uncaughtException(Thread.currentThread(), throwable);
                return;
            }
            LOG.warn("Undeliverable exception received, not sure what to do", throwable);
            SubscriberErrorHandler.handleThrowable(this, LOG, throwable);
        });

        sAnalytics = GoogleAnalytics.getInstance(this);

        // Set before the API client and account work, because code reached from here may call
        // getInstance or getAppContext.
        instance = this;
        Account account = null;
        // The client has to exist before the session restore below and before
        // getUserExtensionEntityKey, since both dereference mAPIClient.
        createAPIClient(getCacheDir(), getFilesDir());

        // Below API 26 the softphone service is started plainly here; from API 26 nothing is
        // started here and startSoftphoneService performs the foreground start.
        if (Build.VERSION.SDK_INT < 26) {
            startService(new Intent(this, SoftphoneImpl.class));
        }

        // A failed account lookup is only printed; account stays null and the session restore is
        // skipped.
        try {
            account = AccountUtils.getAccount(this);
        } catch (AccountException e) {
            e.printStackTrace();
        }
        instantiateSettings();

        // Restores only when an account is stored but the cache holds no session. The stored
        // credentials set up the client, and then the cache is reloaded.
        if (account != null && mAPIClient.getCache().getSession() == null) {
            LOG.error("ValtatixApplication.onCreate Account not null and cache not populated... ");

            String password = AccountManager.get(this).getPassword(account);

            initializeAPIClient(account.name, password);
            mAPIClient.getCache().restoreCache();

        }
        // Overwrites any key memoized earlier in this method; if there is no account, or neither
        // user data nor session has a key, it becomes null.
        setLoggedInKey(getUserExtensionEntityKey());
    }


    /**
     * Synchronized so concurrent first calls create one tracker. sAnalytics must already be set by
     * onCreate, or this throws.
     */
    synchronized public Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.app_tracker);
            sTracker.enableAutoActivityTracking(true);
        }

        return sTracker;

    }

    private void instantiateSettings() {
        mUserSettings = new SQLiteUserSettingsHandler(this.getApplicationContext());
    }

    public static UserSettings getUserSettings() {
        return mUserSettings;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LOG.debug("Application terminating");
    }

    /**
     * Resolves the key in three steps: the account's stored string; failing that, the cached
     * session's extension key, which is written back to the account; failing that, null. Example:
     * an account with no stored key and a session whose extension key string is k stores k under
     * USER_ENTITY_KEY and returns that key. Later calls then rebuild it with fromString.
     */
    public ExtensionEntityKey getUserExtensionEntityKey() {
        AccountManager mAccountManager = AccountManager.get(this);
        Account account = null;
        // A lookup failure is only printed and leads to a null result, the same as having no
        // account.
        try {
            account = AccountUtils.getAccount(this);
        } catch (AccountException e) {
            e.printStackTrace();
        }
        if (account != null) {
            String key = mAccountManager.getUserData(account, USER_ENTITY_KEY);
            if (key != null) {
                return ExtensionEntityKey.fromString(key);
            } else {
                // key missing from the account, restore it from the cached session
                if (mAPIClient.getCache().getSession() != null && mAPIClient.getCache().getSession().getExtension() != null) {
                    ExtensionDTO extension = mAPIClient.getCache().getSession().getExtension();
                    mAccountManager.setUserData(account, USER_ENTITY_KEY, extension.getKey().getKey());

                    return extension.getKey();
                }
            }

        }
        return null;
    }

    /**
     * Starts asynchronous removal of the current account and returns its future. It throws
     * AccountException if the account lookup fails. With a null handler the callback runs on the
     * main thread and only logs failures at trace level.
     */
    @Deprecated
    public AccountManagerFuture<Boolean> purgeAccount() throws AccountException {

        return AccountManager.get(this).removeAccount(AccountUtils.getAccount(this), new AccountManagerCallback<Boolean>() {
            @Override
            public void run(AccountManagerFuture<Boolean> future) {
                try {
                    future.getResult();
                } catch (OperationCanceledException e) {
                    LOG.trace("Error removing account (1)", e);
                } catch (AuthenticatorException e) {
                    LOG.trace("Error removing account (2)", e);
                } catch (IOException e) {
                    LOG.trace("Error removing account (3)", e);
                }
            }
        }, null);
    }


    /**
     * Routes this application's activity callbacks below to every activity; until it is called
     * none of them fire.
     */
    private void registerLifeCycleCallBacks() {
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LOG.info("## LC " + activity.getLocalClassName() + " onActivityCreated ");
        // Each created AppCompat activity gets its own fragment callbacks object. The true flag
        // also reports fragments nested inside other fragments. Other activity types get only a
        // log line.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {


                @Override
                public void onFragmentPreAttached(FragmentManager fragmentManager, Fragment fragment, Context context) {
                    super.onFragmentPreAttached(fragmentManager, fragment, context);

                }

                @Override
                public void onFragmentAttached(FragmentManager fragmentManager, Fragment fragment, Context context) {
                    super.onFragmentAttached(fragmentManager, fragment, context);

                }

                @Override
                public void onFragmentPreCreated(FragmentManager fragmentManager, Fragment fragment, Bundle savedInstanceState) {
                    super.onFragmentPreCreated(fragmentManager, fragment, savedInstanceState);

                }

                @Override
                public void onFragmentCreated(FragmentManager fragmentManager, Fragment fragment, Bundle savedInstanceState) {
                    super.onFragmentCreated(fragmentManager, fragment, savedInstanceState);
                    LOG.info("## LC " + fragment.getClass().getSimpleName() + " onFragmentCreated ");
                }

                @Override
                public void onFragmentActivityCreated(FragmentManager fragmentManager, Fragment fragment, Bundle savedInstanceState) {
                    super.onFragmentActivityCreated(fragmentManager, fragment, savedInstanceState);

                }

                @Override
                public void onFragmentViewCreated(FragmentManager fragmentManager, Fragment fragment, View v, Bundle savedInstanceState) {
                    super.onFragmentViewCreated(fragmentManager, fragment, v, savedInstanceState);
                    LOG.debug("## LC " + fragment.getClass().getSimpleName() + " onFragmentViewCreated ");
                }

                @Override
                public void onFragmentStarted(FragmentManager fragmentManager, Fragment fragment) {
                    super.onFragmentStarted(fragmentManager, fragment);
                    LOG.debug("## LC " + fragment.getClass().getSimpleName() + " onFragmentStarted ");
                }

                // Logs before calling super, unlike the created-type callbacks, which call super
                // first.
                @Override
                public void onFragmentResumed(FragmentManager fragmentManager, Fragment fragment) {
                    LOG.debug("## LC " + fragment.getClass().getSimpleName() + " onFragmentResumed ");
                    super.onFragmentResumed(fragmentManager, fragment);
                }

                @Override
                public void onFragmentPaused(FragmentManager fragmentManager, Fragment fragment) {
                    LOG.debug("## LC " + fragment.getClass().getSimpleName() + " onFragmentPaused ");
                    super.onFragmentPaused(fragmentManager, fragment);
                }

                @Override
                public void onFragmentStopped(FragmentManager fragmentManager, Fragment fragment) {
                    LOG.debug("## LC " + fragment.getClass().getSimpleName() + " onFragmentStopped ");
                    super.onFragmentStopped(fragmentManager, fragment);
                }

                @Override
                public void onFragmentSaveInstanceState(FragmentManager fragmentManager, Fragment fragment, Bundle outState) {
                    super.onFragmentSaveInstanceState(fragmentManager, fragment, outState);

                }

                @Override
                public void onFragmentViewDestroyed(FragmentManager fragmentManager, Fragment fragment) {
                    LOG.debug("## LC " + fragment.getClass().getSimpleName() + " onFragmentViewDestroyed ");
                    super.onFragmentViewDestroyed(fragmentManager, fragment);
                }

                @Override
                public void onFragmentDestroyed(FragmentManager fragmentManager, Fragment fragment) {
                    super.onFragmentDestroyed(fragmentManager, fragment);
                    LOG.info("## LC " + fragment.getClass().getSimpleName() + " onFragmentDestroyed ");
                }

                @Override
                public void onFragmentDetached(FragmentManager fragmentManager, Fragment fragment) {
                    super.onFragmentDetached(fragmentManager, fragment);

                }
            }, true);
        } else {
            LOG.info("## LC " + activity.getLocalClassName() + " not instance of AppcompatActivity, can not track fragments");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LOG.debug("## LC " + activity.getLocalClassName() + " onActivityStarted ");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LOG.debug("## LC " + activity.getLocalClassName() + " onActivityResumed ");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LOG.debug("## LC " + activity.getLocalClassName() + " onActivityPaused ");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LOG.debug("## LC " + activity.getLocalClassName() + " onActivityStopped ");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LOG.debug("## LC " + activity.getLocalClassName() + " onActivityDestroyed ");
    }
}
