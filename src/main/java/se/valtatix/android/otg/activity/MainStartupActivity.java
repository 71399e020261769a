/*
 * Shows the logo as a splash screen, then on each resume routes the user either to the main
 * content or to an account-adding flow. onResume hides the system bars and calls setupContent,
 * which sets the startActivity field that the switch then reads. If a stored account exists,
 * setupContent sets up the API client with its name and password and runs upgradeVersion.
 * upgradeVersion compares the stored app version with the installed versionCode, runs each one-off
 * migration whose threshold the stored version is below, and then records the new version. With no
 * account, startLoginContent asks AccountManager to add one and opens the main content only when
 * the result reports success.
 */
package se.valtatix.android.otg.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.contact.ContactManager;
import se.valtatix.android.otg.features.queue.widget.WidgetConfiguration;
import se.valtatix.android.otg.features.settings.UserSettings;
import se.valtatix.android.otg.features.settings.UserSettingsSharedPreferencesHandler;
import se.valtatix.android.otg.shared.utils.AccountException;
import se.valtatix.android.otg.shared.utils.AccountUtils;
import se.valtatix.android.otg.shared.utils.Migrator;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;

public class MainStartupActivity extends AppCompatActivity {
	private static final Logger LOG = LoggerFactory.getLogger(MainStartupActivity.class);

	/**
	 * Starts as LOGIN, but setupContent overwrites it on every resume before the switch reads it,
	 * so a value set from outside before onResume has no effect.
	 */
	public StartActivity startActivity = StartActivity.LOGIN;

	private AccountManager mAccountManager;

	public enum StartActivity {
		MAIN,
		LOGIN
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied on every resume so the splash fills the screen with the status and navigation
		// bars hidden. The sticky immersive flag lets a swipe show the bars briefly without
		// clearing these flags.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION /* hide nav bar */
						| View.SYSTEM_UI_FLAG_FULLSCREEN /* hide status bar */
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		setupContent();

		// setupContent must run first because it sets startActivity, so each resume checks the
		// account again and launches the next screen again.
		switch (startActivity) {
			case MAIN:
				startMainContent();
				break;
			case LOGIN:
				startLoginContent();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LOG.debug("onCreate: " + System.currentTimeMillis());
		super.onCreate(savedInstanceState);

		// Kept in a field for upgradeVersion and startLoginContent.
		mAccountManager = AccountManager.get(this);
		LinearLayout linearLayout = new LinearLayout(this);
		// The layout has no children, so its logo background is the whole splash view.
		linearLayout.setBackgroundResource(R.drawable.logo);
		setContentView(linearLayout);
	}

	private synchronized void setupContent() {
		LOG.debug("setupContent");
		Account account = null;
		try {
			// An AccountException leaves account null, so it reaches the same null branch below as
			// a plain null return.
			account = AccountUtils.getAccount(this);
		} catch (AccountException e) {
			LOG.trace("Error finding account", e);
			startActivity = StartActivity.LOGIN;
		}

		if (account == null) {
			LOG.debug("Account is null");
			startActivity = StartActivity.LOGIN;
		} else {
			ValtatixApplication.getAPIClient().setUpClient(getApplicationContext(), account.name,  AccountManager.get(getApplicationContext()).getPassword(account));

			// Defaults to 0 when the key was never written. Several migrations below skip that
			// case, and others run for it.
			int appVersion = Utils.getPreferenceInt(getApplicationContext(), "tvx-app-version", 0);
			int versionCode = 0;
			// If the package lookup fails, versionCode stays 0, and that 0 is what upgradeVersion
			// stores.
			try {
				versionCode = getPackageManager()
						.getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}
			// Must come after setUpClient, because several migrations read the API client's cached
			// session.
			upgradeVersion(appVersion, versionCode, mAccountManager, account);

			startActivity = StartActivity.MAIN;
		}
	}

	/**
	 * Each block is an independent check against the stored version, so one call can run several
	 * migrations. For example, from 200 it runs the 248 block, the 285 and 270 blocks when a
	 * session with an extension is cached, the 325 block and the 409 block.
	 */
	private void upgradeVersion(final int appVersion, int versionCode, final AccountManager accountManager, final Account account) {
		LOG.debug("Upgrade version: " + appVersion + " " + versionCode);

		// Skipped when the stored version is 0. The work runs on the io scheduler and is not
		// awaited, so startup continues before it finishes.
		if (appVersion < 58 && appVersion != 0) {
			Single.fromCallable(() -> {
				ContactManager.deleteValtatixAccountNumbers(getApplicationContext(), false);
				accountManager.setUserData(account, "se.valtatix.android.otg.account.marker", "");

				//enforce full sync on next sync
				Bundle settingsBundle = new Bundle();
				// SYNC_EXTRAS_MANUAL makes the request a manual sync on the contacts authority,
				// with the FORCE_FULL extra attached.
				settingsBundle.putString("FORCE_FULL", "FORCE_FULL");
				settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

				ContentResolver.requestSync(account,
						ContactsContract.AUTHORITY, settingsBundle);
				return true;
			}).subscribeOn(Schedulers.io())
					.subscribe();
		}

		// Unlike the 58 block, this one also runs when the stored version is 0.
		if (appVersion < 248) {
			LOG.debug("Previous version less then 248. clearing chat session log...");
			ChatSessionEntityKey chatSessionEntityKey = new ChatSessionEntityKey(23);
			String key = chatSessionEntityKey.getKey();
			// The prefix is the key up to and including its first '-'. If the key had no '-',
			// indexOf would give -1 and the prefix would be empty, which every file name contains.
			String schemeKey = key.substring(0, chatSessionEntityKey.getKey().indexOf("-")+1);
			// delete existing chat logs
			if (getCacheDir() != null) {
				String[] files = getCacheDir().list();

				for (String fileName : files) {
					if (fileName.contains(schemeKey)) {
						File file = new File(getCacheDir(), fileName);
						if (file.exists()) {
							file.delete();
							LOG.debug("Deleted file: " + file.getAbsolutePath());
						}
					}
				}
			}
		}

		// Copies the global WIDGET_LEFT value, or the ANSWER_RATIO name if none is set, into the
		// logged-in user's own preferences. It runs only when a cached session with an extension
		// exists.
		if (appVersion < 285 && ValtatixApplication.getAPIClient().getCache().getSession() != null && ValtatixApplication.getAPIClient().getCache().getSession().getExtension() != null) {
			String leftWidgetDefault = Utils.getSharedPreferences(getApplicationContext()).getString("WIDGET_LEFT", WidgetConfiguration.TYPE.ANSWER_RATIO.name());
			LOG.debug("leftWidgetDefault: " + leftWidgetDefault);
			if (ValtatixApplication.getLoggedInKey() != null) {
				Utils.getSharedPreferencesForUser(getApplicationContext(), ValtatixApplication.getLoggedInKey()).edit().putString("WIDGET_LEFT", leftWidgetDefault).commit();
			}
		}

		// Without a cached session, or for stored versions 270 and up, the else branch runs
		// instead. Because 270 is below 346, a stored version of 100 with no session still gets
		// the handler-based migration.
		if (appVersion < 270 && ValtatixApplication.getAPIClient().getCache().getSession() != null && ValtatixApplication.getAPIClient().getCache().getSession().getExtension() != null) {
			try {
				// Migrates from both the regular and the multi-process preference stores. Any
				// exception is printed and the rest of the upgrade continues.
				ValtatixApplication.getUserSettings().migrateSettings(getApplicationContext(), Utils.getSharedPreferences(getApplicationContext()), ValtatixApplication.getLoggedInKey());
				ValtatixApplication.getUserSettings().migrateSettings(getApplicationContext(), Utils.getMultiProcessSharedPreferences(getApplicationContext()), ValtatixApplication.getLoggedInKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (appVersion < 346) {
				UserSettingsSharedPreferencesHandler prefHandler = new UserSettingsSharedPreferencesHandler(getApplicationContext());
				UserSettings.migrateSettings(ValtatixApplication.getLoggedInKey(), prefHandler, ValtatixApplication.getUserSettings());
			}
		}

		if (appVersion < 325) {
			//remove old cached contacts file
			File lastUpdatedContacts = new File(getApplicationContext().getFilesDir(), "lastUpdatedContacts");
			if (lastUpdatedContacts != null && lastUpdatedContacts.exists()) {
				lastUpdatedContacts.delete();
			}
		}

		// Skipped when the stored version is 0.
		if (appVersion < 409 && appVersion != 0) {
			Migrator.migrateShowPosition();
		}

		// The current versionCode is always stored, so the next start compares against it and the
		// same migrations do not run again.
		SharedPreferences.Editor editor = Utils.getSharedPreferencesEditor(this);
		editor.putInt("tvx-app-version", versionCode);
		// Any change of version, including a downgrade or a first run from 0, removes the two
		// stored GCM values.
		if (appVersion != versionCode) {
			editor.remove("GCM_PROPERTY_CLIENT_KEY");
			editor.remove("GCM_PROPERTY_REG_ID");
		}
		editor.commit();
	}

	public void startMainContent() {
		// Passes on the activity's current intent, which onNewIntent may have replaced, and fades
		// between screens. This activity is not finished.
		startActivity(Utils.getCacheActivityIntent(this, getIntent()), ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
	}

	/**
	 * Passing this activity lets AccountManager start the authenticator's screen itself. With a
	 * null handler, the callback runs on the main thread.
	 */
	public void startLoginContent() {
		LOG.debug("add New account");
		// The callback finishes the activity on any failure unless the literal contains
		// ".valtatix". With this literal it does not, so finish() is always reached on failure.
		mAccountManager.addAccount("se.insatnet.android.account", null, null, null, this,
				new AccountManagerCallback<Bundle>() {
					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						try {
							// The account counts as added only when the result bundle carries the
							// AUTH flag as true. A missing flag reads as false.
							if (future.getResult().getBoolean("se.insatnet.android.AUTH", false)) {
								String accountName = future.getResult().getString(AccountManager.KEY_ACCOUNT_NAME);
								// Checks that the named account can now be found before opening
								// the main content.
								if (AccountUtils.getAccount(getApplicationContext(), accountName) != null) {
									startMainContent();
								} else {
									LOG.error("Unable to locate newly created account.");
									if (!"se.insatnet.android".contains(".valtatix")) {
										finish();
									}
								}
							} else {
								LOG.error("Failed to add account. Closing application.");
								if (!"se.insatnet.android".contains(".valtatix")) {
									finish();
								}
							}
						} catch (OperationCanceledException e) {
							LOG.trace("Error when adding account to phone (1)", e);
							if (!"se.insatnet.android".contains(".valtatix")) {
								finish();
							}
						} catch (AuthenticatorException e) {
							LOG.trace("Error when adding account to phone (2)  se.insatnet.android.account", e);
							if (!"se.insatnet.android".contains(".valtatix")) {
								finish();
							}
						} catch (IOException e) {
							LOG.trace("Error when adding account to phone (3)", e);
							if (!"se.insatnet.android".contains(".valtatix")) {
								finish();
							}
						}
					}
				}, null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the newest intent so that the next resume forwards it from startMainContent.
		setIntent(intent);
	}
}
