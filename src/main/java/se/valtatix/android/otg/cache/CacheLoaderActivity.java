/*
 * Startup screen that restores the signed-in user's data before opening the main screen. In
 * onResume it looks up the stored account and starts startMainActivity once, guarded by
 * loadStarted. startMainActivity reads the cache and requests what is missing on an I/O thread,
 * then hands a two-element result to loadCache on the main thread. On success loadCache forwards
 * the launch intent's action and extras to MainActivity. On failure it reruns the account
 * manager's credential update through updateExistingAccount, which can start the load again.
 */
package se.valtatix.android.otg.cache;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.shared.utils.AccountException;
import se.valtatix.android.otg.shared.utils.AccountUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.CustomerDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.SessionDTO;
import se.valtatix.api.internal.util.RequestConfig;

/**
 * This activity is called before the main activity to fetch required data from cache or service.
 */
public class CacheLoaderActivity extends AppCompatActivity {
  private static final Logger LOG = LoggerFactory.getLogger(CacheLoaderActivity.class);
  /**
   * Sentinel put in result[1] on failure; loadCache compares it by identity, so only this exact
   * instance counts as a valid failure marker.
   */
  private static final Object LOGIN_FAILED = new Object();
  /**
   * Set in onCreate when EXTRA_FROM_SHARE is true, so a successful load closes this activity
   * instead of opening MainActivity.
   */
  private boolean finishAfterLoadingCache = false;
  /**
   * Keeps onResume from starting a second load while one is running; it is reset to false on
   * failure and while a credential update is pending.
   */
  private boolean loadStarted = false;
  /**
   * Non-null only between registerStatusReceiver in onResume and unregisterStatusReceiver in
   * onPause.
   */
  private BroadcastReceiver mStatusReceiver = null;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.startuplayout);

    // Opened from share, only load cache then close.
    if (getIntent().getBooleanExtra("EXTRA_FROM_SHARE", false)) {
      finishAfterLoadingCache = true;
    }
  }

  private void registerStatusReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("FAILED_REQUEST");
    filter.addAction("ONLINE");
    filter.addAction("UNAUTHORIZED");

    mStatusReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // FAILED_REQUEST and UNAUTHORIZED each show a short toast; ONLINE is received but does
        // nothing.
        if (intent.getAction().equalsIgnoreCase("FAILED_REQUEST")) {
          Toast.makeText(CacheLoaderActivity.this, R.string.initialization_offline, Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equalsIgnoreCase("ONLINE")) {
        } else if (intent.getAction().equalsIgnoreCase("UNAUTHORIZED")) {
          Toast.makeText(CacheLoaderActivity.this, R.string.initialization_unauthorized, Toast.LENGTH_SHORT).show();
        }
      }
    };

    registerReceiver(mStatusReceiver, filter);
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();
    // Records the time of each touch or key press on the API client, as onResume also does.
    ValtatixApplication.getAPIClient().setUserActivity(System.currentTimeMillis());
  }

  private void unregisterStatusReceiver() {
    if (mStatusReceiver != null) {
      try {
        unregisterReceiver(mStatusReceiver);
        // Cleared only after a successful unregister, so a repeated onPause skips the call; if
        // unregister throws, the field keeps the old receiver.
        mStatusReceiver = null;
      } catch (Exception e) {
        LOG.trace("Error in unregisterStatusReceiver ", e);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    ValtatixApplication.getAPIClient().setUserActivity(System.currentTimeMillis());
    registerStatusReceiver();
    try {

      // With no stored account the user is sent to the startup intent with a fade and this
      // activity closes.
      Account account = AccountUtils.getAccount(this);

      if (account != null) {
        // Fetch data from cache if there's anything
        if (!loadStarted) {
          loadStarted = true;
          startMainActivity(account);
        }
      } else {
        startActivity(Utils.getStartupIntent(CacheLoaderActivity.this), ActivityOptionsCompat.makeCustomAnimation(CacheLoaderActivity.this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
        finish();
      }
    } catch (AccountException e) {
      // An AccountException only prints a stack trace, so no load starts and the startup layout
      // stays on screen.
      e.printStackTrace();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    unregisterStatusReceiver();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private void startMainActivity(final Account loginAccount) {
    LOG.debug("CacheLoaderActivity");

    Single.create((SingleOnSubscribe<Object[]>) emitter -> {

      // Runs inside the Single on an I/O thread. An exception thrown here falls outside the try
      // below and reaches the empty onError.
      final String password = AccountManager.get(CacheLoaderActivity.this).getPassword(loginAccount);
      boolean loadFailed = false;

      try {
        // The client must be set up with the account's credentials before the cache is read, since
        // every later step reads apiClient.getCache().
        ValtatixApplication.getAPIClient().setUpClient(getApplicationContext(), loginAccount.name, password);

        boolean sessionLoaded = false;
        boolean customerLoaded = false;
        boolean chatSessionsLoaded = false;
        boolean loggedCallsLoaded = false;

        final APIClient apiClient = ValtatixApplication.getAPIClient();

        if (ValtatixApplication.getAPIClient().getCache().getCustomer() != null) {
          customerLoaded = true;
        }
        if (ValtatixApplication.getAPIClient().getCache().getSession() != null) {
          sessionLoaded = true;
        }
        if (ValtatixApplication.getAPIClient().getCache().getChatSessions() != null) {
          chatSessionsLoaded = true;
        }
        if (sessionLoaded) {
          // A cached session counts only if it has an extension with a contact; its extension key
          // becomes the logged-in key, and logged calls count as loaded when the cached list for
          // that key is non-empty.
          if (ValtatixApplication.getAPIClient().getCache().getSession().getExtension() != null && ValtatixApplication.getAPIClient().getCache().getSession().getExtension().getContact() != null) {
            ValtatixApplication.setLoggedInKey(ValtatixApplication.getAPIClient().getCache().getSession().getExtension().getKey());
            if (ValtatixApplication.getAPIClient().getCache().getLoggedCalls(ValtatixApplication.getLoggedInKey()).size() > 0) {
              loggedCallsLoaded = true;
            }
          } else {
            // Forces the session request below, even though a session object is cached.
            sessionLoaded = false;
          }
        }
        if (!sessionLoaded) {
          LOG.info("Fetching session");
          // Requests the session with the ALL, CONTACT and LIVE parameters. On success the client
          // cache is saved, and errors go to SubscriberErrorHandler.
          apiClient.getSession(new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.LIVE)).subscribe(new DisposableSingleObserver<SessionDTO>() {
            @Override
            public void onSuccess(SessionDTO result) {
              SubscriberErrorHandler.okRequest(CacheLoaderActivity.this);
              apiClient.getCache().saveSession();
            }

            @Override
            public void onError(Throwable e) {
              SubscriberErrorHandler.handleThrowable(CacheLoaderActivity.this, LOG, e);
            }
          });
          // The cache is read again right after subscribing. The session counts as loaded only if
          // the cache now holds a session with an extension; no contact check is made on this
          // path.
          if (apiClient.getCache().getSession() != null && apiClient.getCache().getSession().getExtension() != null) {
            ValtatixApplication.setLoggedInKey(ValtatixApplication.getAPIClient().getCache().getSession().getExtension().getKey());
            loggedCallsLoaded = ValtatixApplication.getAPIClient().getCache().getLoggedCalls(ValtatixApplication.getLoggedInKey()).size() > 0;
            //If session is loaded then the accountKey needs to be updated.
            try {
              // Copies the new extension key onto the stored account. A failure is only logged, so
              // the load still continues.
              AccountUtils.updateAccountLoggedInKey(getApplicationContext(), ValtatixApplication.getAPIClient().getCache().getSession().getExtension().getKey());
            } catch (Exception e) {
              LOG.trace("Failed setting accountkey on account", e);
            }
            sessionLoaded = true;
          }
        }

        // Only for a loaded session whose extension marks an administrator. The Boolean is
        // null-checked before unboxing, so a null admin flag skips this block instead of throwing.
        if (sessionLoaded && (ValtatixApplication.getAPIClient().getCache().getSession().getExtension() != null && ValtatixApplication.getAPIClient().getCache().getSession().getExtension().getAdmin() != null && ValtatixApplication.getAPIClient().getCache().getSession().getExtension().getAdmin())) {
          // Administrator logged in, check if usage exist
          if (ValtatixApplication.getAPIClient().getCache().getSession().getExtension().getUsage() != null && (ValtatixApplication.getAPIClient().getCache().getSession().getExtension().getUsage().getClients() == null || ValtatixApplication.getAPIClient().getCache().getSession().getExtension().getUsage().getClients().isEmpty())) {
            // The guide flag is set when usage exists but lists no clients. It is removed when
            // clients exist or usage itself is null.
            Utils.getSharedPreferences(CacheLoaderActivity.this).edit().putBoolean("tvx-queue-guide-did-sign-up", true).commit();

          } else {
            Utils.getSharedPreferences(CacheLoaderActivity.this).edit().remove("tvx-queue-guide-did-sign-up").commit();
          }
        }

        try {
          // Customer fetch runs only when none is cached. As with the session, success is judged
          // by reading the cache right after subscribing, and any exception is logged and leaves
          // customerLoaded false.
          if (!customerLoaded && apiClient.getCache() != null) {
            apiClient.getCustomer().subscribe(new DisposableSingleObserver<CustomerDTO>() {
              @Override
              public void onSuccess(CustomerDTO result) {
                SubscriberErrorHandler.okRequest(CacheLoaderActivity.this);
                apiClient.getCache().saveCustomer();
              }

              @Override
              public void onError(Throwable e) {
                SubscriberErrorHandler.handleThrowable(CacheLoaderActivity.this, LOG, e);
              }
            });
            if (apiClient.getCache().getCustomer() != null) {
              customerLoaded = true;
            }
          }
        } catch (Exception e) {
          LOG.trace("Fetching customer resulted in exception: ", e);
        }

        // Chat sessions are requested when missing, but their outcome never affects loadFailed.
        if (!chatSessionsLoaded) {
          apiClient.getChatSessions(new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.CONTACT)).subscribe(new DisposableSingleObserver<List<ChatSessionDTO>>() {
            @Override
            public void onSuccess(List<ChatSessionDTO> result) {
              SubscriberErrorHandler.okRequest(CacheLoaderActivity.this);
              apiClient.getCache().saveChatSessions();
            }

            @Override
            public void onError(Throwable e) {
              SubscriberErrorHandler.handleThrowable(CacheLoaderActivity.this, LOG, e);

            }
          });
        }

        if (!loggedCallsLoaded) {
          // This uses the logged-in key set above. If no session was found on either path, it is
          // whatever value ValtatixApplication held before.
          ValtatixApplication.getAPIClient().getLoggedCalls(ValtatixApplication.getLoggedInKey(), new RequestConfig(RequestConfig.RequestParam.CONTACT), null, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSubscriber<List<LoggedCallDTO>>() {
            // Logged calls are fetched for their side effects; onNext and onComplete ignore the
            // data, and the result does not affect loadFailed.
            @Override
            public void onError(Throwable e) {
              SubscriberErrorHandler.handleThrowable(CacheLoaderActivity.this, LOG, e);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(List<LoggedCallDTO> t) {

            }
          });
        }

        // Only the session and the customer decide the outcome. Example: a session is cached, no
        // customer is cached and the cache is still empty after the request, so loadFailed becomes
        // true.
        if (!sessionLoaded || !customerLoaded) {
          LOG.info("Fetched session: " + sessionLoaded + " " + customerLoaded);
          loadFailed = true;
        }
        // Result layout is [flag, marker]: {0, null} for success and {1, LOGIN_FAILED} for
        // failure. loadCache relies on both positions.
        emitter.onSuccess(new Object[]{loadFailed ? 1 : 0, loadFailed ? LOGIN_FAILED : null});
      } catch (Exception e) {
        LOG.trace("Got exception while trying to start app", e);
        // Any exception inside the try is reported as a normal failure result rather than an
        // error, so loadCache still runs.
        emitter.onSuccess(new Object[]{1, LOGIN_FAILED});
      }

    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<Object[]>() {
      @Override
      public void onSuccess(Object[] result) {
        // Runs on the main thread because of observeOn, so loadCache can start activities and
        // touch the UI.
        loadCache(result, loginAccount);
      }

      @Override
      public void onError(Throwable e) {

      }
    });
  }

  private void loadCache(Object[] result, Account loginAccount) {

    // The cast relies on startMainActivity always boxing 0 or 1 as an Integer in position 0.
    final Integer result0 = (Integer) result[0];
    LOG.debug("onPostExecute " + result0 + " " + isFinishing());
    // If the activity is already closing, the result is dropped and nothing else runs.
    if (isFinishing()) {
      return;
    }

    if (result0 == 0) {
      // Opened from share: the cache is now loaded, so the activity just closes without showing
      // MainActivity.
      if (finishAfterLoadingCache) {
        finish();
        return;
      }

      final Intent intent = new Intent(this, MainActivity.class);
      // CLEAR_TOP together with REORDER_TO_FRONT lets an existing MainActivity instance be reused
      // instead of stacking a new one.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

      if (getIntent() != null) {
        try {
          // Passes along the launch action and, when present, the Badge, GCM, EntityKey,
          // MessageType and OPENED_FROM_SIGN_UP extras, so MainActivity sees what started the app.
          intent.setAction(getIntent().getAction());
          LOG.debug("GCM-Intent with action: " + getIntent().getAction());

          if (getIntent().getExtras() != null) {

            if (getIntent().hasExtra("Badge")) {
              intent.putExtra("Badge", getIntent().getSerializableExtra("Badge"));
            }

            if (getIntent().hasExtra("GCM")) {
              intent.putExtra("GCM", getIntent().getSerializableExtra("GCM"));
            }

            if (getIntent().hasExtra("EntityKey")) {
              intent.putExtra("EntityKey", getIntent().getStringExtra("EntityKey"));
            }

            if (getIntent().hasExtra("MessageType")) {
              intent.putExtra("MessageType", getIntent().getStringExtra("MessageType"));

            }
            if (getIntent().hasExtra("OPENED_FROM_SIGN_UP")) {
              intent.putExtra("OPENED_FROM_SIGN_UP", getIntent().getBooleanExtra("OPENED_FROM_SIGN_UP", false));
              LOG.info("Start app with intent data OPENED_FROM_SIGN_UP = " + String.valueOf(getIntent().getBooleanExtra("OPENED_FROM_SIGN_UP", false)));
            }
          }

        } catch (Exception e) {
          // A failure while reading serializable extras is only logged, and MainActivity still
          // starts with whatever was copied before the failure.
          LOG.trace("Badge class couldn't be found", e);
        }
      }

      SharedPreferences.Editor sharedPrefsEditor = Utils.getSharedPreferencesEditor(CacheLoaderActivity.this);
      // On devices flagged by this Utils check, newlines are stripped from the account name before
      // it is stored, matching the comparison in the failure branch.
      if (Utils.isSonySmartPhone()) {
        sharedPrefsEditor.putString("tvx-username", loginAccount.name.replaceAll("\n", ""));
      } else {
        sharedPrefsEditor.putString("tvx-username", loginAccount.name);
      }
      // commit writes the preference synchronously, so the username is saved before MainActivity
      // starts.
      sharedPrefsEditor.commit();

      startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
      finish();
    } else {
      // Something went wrong but we do not know exactly what, try to log in again. This could cause an infinite
      // loop if internal data structures in this app go bad.
      if (result[1] != LOGIN_FAILED) {
        // A failure flag without the LOGIN_FAILED marker means the result array was built some
        // other way; it is rejected with an exception.
        throw new IllegalStateException("Invalid internal state");
      }
      final AccountManager accountManager = AccountManager.get(this);
      final Account[] accounts = accountManager.getAccountsByType("se.insatnet.android.account");
      // Reset so that, if no account matches below, the next onResume can start the load again.
      loadStarted = false;
      // Only the first account whose name (newline-stripped on flagged devices) equals the
      // client's username gets a credential update. If none match, nothing else happens until the
      // next resume.
      for (Account currAccount : accounts) {
        if (Utils.isSonySmartPhone()) {
          if (currAccount.name.replaceAll("\n", "").equals(ValtatixApplication.getAPIClient().getUsername())) {
            updateExistingAccount(accountManager, currAccount);
            break;
          }
        } else {
          if (currAccount.name.equals(ValtatixApplication.getAPIClient().getUsername())) {
            updateExistingAccount(accountManager, currAccount);
            break;
          }
        }
      }
    }
  }

  private void updateExistingAccount(final AccountManager accountManager, final Account loginAccount) {
    LOG.info("Rerun auth check and if success login...");
    // Blocks new loads from onResume while the credential screen of the account manager is open.
    loadStarted = true;
    accountManager.updateCredentials(loginAccount, "se.insatnet.android.authtokenType", null, this, new AccountManagerCallback<Bundle>() {
      @Override
      public void run(AccountManagerFuture<Bundle> result) {
        // Cleared first, so every exception path below leaves loading free to restart on the next
        // resume.
        loadStarted = false;
        try {
          final Bundle bundle = result.getResult();

          // When the bundle's AUTH flag is true, the account named in the result is looked up
          // again among stored accounts of the same type, and a full load restarts with it.
          if (bundle.getBoolean("se.insatnet.android.AUTH", false)) {
            String authAccountName = result.getResult().getString(AccountManager.KEY_ACCOUNT_NAME);
            Account confirmedAccount = null;
            Account[] accounts = accountManager.getAccountsByType("se.insatnet.android.account");
            for (Account account : accounts) {
              if (authAccountName.equals(account.name)) {
                confirmedAccount = account;
                break;
              }
            }
            if (confirmedAccount != null) {
              // Set again before the new load so that onResume, which fires after the credential
              // screen closes, does not start a duplicate.
              loadStarted = true;
              startMainActivity(confirmedAccount);
            } else {
              LOG.warn("Unable to locate newly updated account.");
            }
            return;
          }

          // The bundle did not confirm authentication, so the activity closes.
          LOG.warn("Failed to add account. Closing application.");
          CacheLoaderActivity.this.finish();
        } catch (OperationCanceledException e) {
          LOG.trace("Error when updating phone account (1)", e);
        } catch (AuthenticatorException e) {
          LOG.trace("Error when updating phone account (2)", e);
        } catch (IOException e) {
          LOG.trace("Error when updating phone account (3)", e);
        }
      }
    }, null);
  }

}
