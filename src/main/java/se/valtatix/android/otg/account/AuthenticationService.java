/*
 * Hosts the authenticator for the app's account type in Android's account framework and provides
 * the helper that registers a logged-in user as an account. The authenticator is created once per
 * process under a lock, and every bind returns its binder. Adding an account returns an intent for
 * the login activity, unless an account of this type already exists; then an error bundle and a
 * toast are returned instead. Updating credentials also returns the login intent, with the account
 * name and a warning, so the activity runs in update mode. createAccount adds and tags the
 * account, sets contact sync, clears cached files and, when sync is enabled, requests a full sync
 * and resets preferences.
 */
package se.valtatix.android.otg.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.utils.FileUtils;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

public final class AuthenticationService extends Service {

	private static final Logger LOG = LoggerFactory.getLogger(AuthenticationService.class);

	/**
	 * Account type used when creating accounts, checking for existing ones in addAccount, and
	 * building the login result.
	 */
	public static final String ACCOUNT_TYPE = "se.insatnet.android.account";
	public static final String EXTRA_AUTHENTICATION_SUCCESSFUL = "se.insatnet.android.AUTH";
	/**
	 * Carried from addAccount's options into the login intent. The activity reads it to choose its
	 * follow-up intent.
	 */
	public static final String EXTRA_FROM_SHARE = "EXTRA_FROM_SHARE";

	/**
	 * Static, so every instance of this service in the process shares one authenticator.
	 */
	private static AccountAuthenticator sAccountAuthenticator = null;

	/**
	 * Lock used to synchronize the creation of {@link #sAccountAuthenticator}.
	 */
	private static final Object sAuthenticatorCreateLock = new Object();

	@Override
	public void onCreate() {
		LOG.info("AuthenticationService: in onCreate");
		super.onCreate();
		synchronized (sAuthenticatorCreateLock) {
			if (sAccountAuthenticator == null) {
				sAccountAuthenticator = new AccountAuthenticator(this);
			}
		}
	}

	@Override
	public void onDestroy() {
		LOG.info("AuthenticationService: in onDestroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		LOG.info("AuthenticationService: in onBind");
		// Android calls onCreate before onBind, so the authenticator exists by the time this runs.
		return sAccountAuthenticator.getIBinder();
	}

	public static void createAccount(final Context context, final String userName,
									 final String userPass, boolean enableSync, ExtensionEntityKey userKey) {
		LOG.info("AuthenticationService in createAccount");
		final AccountManager accountManager = AccountManager.get(context);
		Account account = new Account(userName, ACCOUNT_TYPE);
		// addAccountExplicitly returns false when the account cannot be added, for example because
		// one with this name and type already exists.
		final boolean res = accountManager.addAccountExplicitly(account, userPass, null);

		//On Sony smartphones, when adding fails, remove the old account and add it again
		if (Utils.isSonySmartPhone() && !res && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			boolean removeSuccess = accountManager.removeAccountExplicitly(account);
			LOG.info("AuthenticationService Removed old account: " + removeSuccess);
			String unique = userName;
			if (!removeSuccess) { //If we fail to remove it. Then force a new account by changing the username slightly.
				// Appending a newline makes an account name different from the stored one; for
				// example "x" becomes "x\n". The rest of the method then uses that account.
				unique = unique + "\n";
				account = new Account(unique, ACCOUNT_TYPE);
			}
			boolean readded = accountManager.addAccountExplicitly(account, userPass, null);
			LOG.info("AuthenticationService. Readded account: " + readded);
		}

		//Use this to mark special accounts for a special case!
		accountManager.setUserData(account, "se.valtatix.android.otg.account.marker", "");
		if (userKey != null) accountManager.setUserData(account, "ExtensionEntityKey", userKey.getKey());
		// The logged-in key is set on the application even when it is null.
		ValtatixApplication.setLoggedInKey(userKey);

		// Automatic contact sync for the account follows enableSync, whether it is true or false.
		ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, enableSync);

		// Cached images and chat messages are deleted for every account created, whether sync is
		// on or not.
		FileUtils.deleteCachedImages(context);
		FileUtils.deleteCachedChatMessages(context);

		if (enableSync) {
			// Request a full contacts sync
			Bundle bundle = new Bundle();
			bundle.putString("FORCE_FULL", "FORCE_FULL");
			// SYNC_EXTRAS_MANUAL asks the sync framework to run now. FORCE_FULL is an extra
			// defined by this app and passed along to the sync.
			bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			ContentResolver.requestSync(account, ContactsContract.AUTHORITY, bundle);

			// Stays 0 if the package lookup fails, so the stored version would be 0.
			int appVersion = 0;
			try {
				PackageInfo pInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				appVersion = pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}

			SharedPreferences.Editor shareEditor = Utils.getSharedPreferencesEditor(context);
			// clear empties every entry in these preferences before the app version is stored.
			shareEditor.clear();
			shareEditor.putInt("tvx-app-version", appVersion);
			shareEditor.commit();
		}

		LOG.info("Finished create account in AuthenticationService");
	}

	/**
	 * Implementation of AbstractAccountAuthenticator for this app's account type.
	 */
	private static final class AccountAuthenticator extends AbstractAccountAuthenticator {

		// Authentication Service context
		private final Context mContext;
		/**
		 * Created in the constructor, which runs from the service's onCreate. Posts therefore run
		 * on that thread's looper, so the toast is shown on the main thread.
		 */
		private final Handler mHandler;

		private AccountAuthenticator(final Context context) {
			super(context);
			mContext = context;
			mHandler = new Handler();
		}

		@Override
		public Bundle addAccount(final AccountAuthenticatorResponse response,
								 final String accountType, final String authTokenType,
								 final String[] requiredFeatures, final Bundle options) throws NetworkErrorException {
			LOG.info("AccountAuthenticator in addAccount");
			final AccountManager am = AccountManager.get(mContext);

			final Account[] existingAccounts = am.getAccountsByType(ACCOUNT_TYPE);
			// Only one account of this type is allowed. A second add gets an error bundle instead
			// of the login intent.
			if (existingAccounts.length == 0) {
				final Intent intent = new Intent(mContext, AuthenticationActivity.class);
				intent.putExtra(AuthenticationActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
				intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

				// The share flag is taken from the caller's options and defaults to false.
				intent.putExtra(EXTRA_FROM_SHARE, options.getBoolean(EXTRA_FROM_SHARE, false));

				final Bundle bundle = new Bundle();
				bundle.putParcelable(AccountManager.KEY_INTENT, intent);
				return bundle;
			} else {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mContext, R.string.only_one_account, Toast.LENGTH_SHORT)
								.show();
					}
				});
				final Bundle errorBundle = new Bundle();
				// KEY_ERROR_MESSAGE in the returned bundle reports the rejection back to the
				// caller, alongside the toast.
				errorBundle.putString(AccountManager.KEY_ERROR_MESSAGE, mContext.getString(R.string.only_one_account));
				return errorBundle;
			}
		}

		@Override
		public Bundle confirmCredentials(
				final AccountAuthenticatorResponse response, final Account account,
				final Bundle options) throws NetworkErrorException {
			LOG.info("AccountAuthenticator in confirmCredentials");
			return null;

		}

		@Override
		public Bundle editProperties(final AccountAuthenticatorResponse response,
									 final String accountType) {
			LOG.info("AccountAuthenticator: in editProperties");
			return null;
		}

		@Override
		public Bundle getAuthToken(final AccountAuthenticatorResponse response,
								   final Account account, final String authTokenType, final Bundle options)
				throws NetworkErrorException {
			LOG.info("AccountAuthenticator: in getAuthToken");
			return null;
		}

		@Override
		public String getAuthTokenLabel(final String authTokenType) {
			LOG.info("AccountAuthenticator in getAuthTokenLabel");
			return null;
		}

		@Override
		public Bundle hasFeatures(final AccountAuthenticatorResponse response,
								  final Account account, final String[] features)
				throws NetworkErrorException {
			LOG.info("AccountAuthenticator: in hasFeatures");
			final Bundle result = new Bundle();
			// Reports false for any feature list, so lookups that require features never match
			// this account.
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
			return result;
		}

		@Override
		public Bundle updateCredentials(
				final AccountAuthenticatorResponse response, final Account account,
				final String authTokenType, final Bundle options) throws NetworkErrorException {
			LOG.info("AccountAuthenticator: in updateCredentials");
			// The intent carries the account name, which puts the activity in update mode, plus
			// the credentials warning shown as its status message.
			final Intent intent = new Intent(mContext, AuthenticationActivity.class);
			intent.putExtra(AuthenticationActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
			intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			intent.putExtra(AuthenticationActivity.EXTRA_ERRORMESSAGE, mContext.getString(R.string.warning_credentials));

			final Bundle bundle = new Bundle();
			bundle.putParcelable(AccountManager.KEY_INTENT, intent);
			return bundle;
		}


		@Override
		public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
			LOG.debug("AccountAuthenticator is this called...");
			Bundle result = new Bundle();
			// Removing the account is always allowed, without further checks.
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
			return result;
		}
	}
}
