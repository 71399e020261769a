/*
 * Runs the login screen for the account authenticator. It reads the launching intent to tell a
 * fresh login from an update of an existing account, builds a presenter, and forwards the trimmed
 * credentials to it. The outcome comes back through the View callbacks loginFailed and
 * loginSuccess. On success it packs the account name, type, password and a follow-up intent into
 * the authenticator result, sets the activity result and finishes. Inputs are disabled while a
 * login is pending and enabled again when either callback arrives. A typed username is kept across
 * pause and resume under a temporary preference key.
 */
package se.valtatix.android.otg.account;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.accountreset.ResetPasswordActivity;
import se.valtatix.android.otg.cache.CacheLoaderActivity;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;

/**
 * In charge of the Login-screen
 */
public final class AuthenticationActivity extends AccountAuthenticatorActivity implements AuthenticationContract.View {

	private static final Logger LOG = LoggerFactory.getLogger(AuthenticationActivity.class);

	/**
	 * Parameter indicating the authToken type
	 *
	 * @see AccountManager#getAuthTokenByFeatures(String, String, String[], android.accounts.AccountManagerCallback, Bundle)
	 */
	public static final String PARAM_AUTHTOKEN_TYPE = "se.insatnet.android.authtokenType";

	/**
	 * Intent extra holding a string that onCreate shows as the status message. The service's
	 * updateCredentials fills it with the credentials warning.
	 */
	protected static final String EXTRA_ERRORMESSAGE = "se.insatnet.android.EXTRA_ERRORMESSAGE";

	private EditText mUsername;
	private EditText mPassword;
	private TextView mStatusMessage;
	private Button mActionButton;
	private AuthenticationContract.Presenter mPresenter;

	/**
	 * True when the launching intent carries an account name, meaning an existing account's
	 * credentials are being updated. In that case setEnabled keeps the username field disabled and
	 * onResume does not overwrite it from the temporary key.
	 */
	private boolean mIsUpdating = false;

	/**
	 * Becomes false when the intent's share extra is set. It selects which follow-up intent
	 * loginSuccess puts in the result.
	 */
	private boolean doStartMainAfterSuccess = true;

	/**
	 * Toggles the field between phone input and email-style text input. Each branch refocuses the
	 * field and asks for the soft keyboard, so the new keyboard layout appears at once.
	 */
	private void handleSearchIconClick(final EditText view) {
		if (view.getInputType() != InputType.TYPE_CLASS_PHONE) {
			view.setInputType(InputType.TYPE_CLASS_PHONE);
			view.requestFocus();
			forceShowKeyboard(view);
		} else {
			view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			view.requestFocus();
			forceShowKeyboard(view);
		}
	}


	private void forceShowKeyboard(View view) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks this as an implicit request, which the input method may decline.
		mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Every touch or key event sends a timestamp through the presenter to the API client's
		// user-activity tracking. mPresenter is created in onCreate before any interaction can
		// occur.
		mPresenter.userInteracted(System.currentTimeMillis());
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		LOG.info("AuthenticationActivity 2 in onCreate");
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// addAccount copies this flag from its options. When it is set, a successful login points
		// the result at the cache loader instead of the startup intent.
		if (intent.getBooleanExtra(AuthenticationService.EXTRA_FROM_SHARE, false)) {
			doStartMainAfterSuccess = false;
		}

		mPresenter = new AuthenticationPresenter(this);
		mPresenter.initClient(ValtatixApplication.getAPIClient(), "UNKNOWN", "UNKNOWN");

		// Android requires window features to be requested before setContentView. The feature
		// drawable can only be set after the layout exists.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);


		setContentView(R.layout.authenticationlayout);

		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_dialog_alert);

		// Hides the navigation and status bars in sticky immersive mode. onResume applies the same
		// flags again, because the system can bring the bars back.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		mUsername = (EditText) findViewById(R.id.login_username);
		mUsername.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mUsername.setNextFocusForwardId(R.id.login_password);

		// Returning false from both editor listeners leaves the keyboard's default handling of the
		// action in place.
		mUsername.setOnEditorActionListener((v, actionId, event) -> {
			// moves focus to the password field on the next action of the keyboard
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				mPassword.requestFocus();
			}
			return false;
		});
		mPassword = (EditText) findViewById(R.id.login_password);
		mPassword.setOnEditorActionListener((v, actionId, event) -> {
			// allows logging in by hitting the go action on the keyboard
			if (actionId == EditorInfo.IME_ACTION_GO) {
				login(mUsername.getText().toString()
						.trim(), mPassword.getText().toString().trim());
			}
			return false;
		});

		mStatusMessage = (TextView) findViewById(R.id.login_errormessage);

		ImageButton button = (ImageButton) findViewById(R.id.right_button);
		if ("insatnet".compareTo("valtatix") == 0) {
			button.setImageDrawable(
					ImageHelperUtils.getDrawableInColor(this, R.drawable.ic_dialpad_white_24dp,
							getResources().getColor(R.color.apptheme_base_color)));
		}
		button.setOnClickListener(v -> handleSearchIconClick(mUsername));

		mActionButton = (Button) findViewById(R.id.login_button);

		findViewById(R.id.login_forgotten_password).setOnClickListener(v -> startResetPasswordActivity());

		// An error message extra is shown straight away. An account name extra switches the screen
		// into update mode.
		if (intent != null) {
			if (intent.getExtras() != null) {
				if (intent.getExtras()
						.containsKey(EXTRA_ERRORMESSAGE)) {
					setStatusMessage(intent.getStringExtra(EXTRA_ERRORMESSAGE));
				}
				if (intent.getExtras()
						.containsKey(AccountManager.KEY_ACCOUNT_NAME)) {
					mIsUpdating = true;
				}
			}
		}

		// In update mode the name is filled in from the intent and focus moves to the password,
		// because the username field will stay disabled.
		if (mIsUpdating && intent != null && intent.hasExtra(AccountManager.KEY_ACCOUNT_NAME)) {
			mUsername.setText(intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
			mPassword.requestFocus();
		}

		mActionButton.setOnClickListener(v -> login(mUsername.getText().toString()
				.trim(), mPassword.getText().toString().trim()));

		// Goes through setEnabled so that update mode still keeps the username locked.
		setEnabled(true);
	}

	/**
	 * A null message hides the view. Any non-null text, even an empty one, makes it visible.
	 */
	private void setStatusMessage(final String message) {
		mStatusMessage.setText(message);
		if (message != null) {
			mStatusMessage.setVisibility(View.VISIBLE);
		} else {
			mStatusMessage.setVisibility(View.GONE);
		}
	}

	private void startResetPasswordActivity() {
		startActivity(new Intent(this, ResetPasswordActivity.class));
	}

	@Override
	protected void onDestroy() {
		LOG.info("AuthenticationActivity: onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Saves a non-empty username under the temporary key so that onResume can restore it. When
		// the field is empty, a stale key is removed, so a later resume restores nothing.
		super.onPause();
		SharedPreferences prefs = Utils.getSharedPreferences(this);
		if (mUsername != null && mUsername.getText() != null && !mUsername.getText()
				.toString()
				.isEmpty()) {
			prefs.edit()
					.putString("tvx-temp-username", mUsername.getText()
							.toString())
					.apply();
		} else if (prefs.contains("tvx-temp-username")) {
			prefs.edit()
					.remove("tvx-temp-username")
					.apply();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming counts as user activity, so the client's activity timestamp is refreshed here
		// as well.
		mPresenter.userInteracted(System.currentTimeMillis());
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


		SharedPreferences prefs = Utils.getSharedPreferences(this);
		// Skipped in update mode, so the account name taken from the intent is not replaced. For
		// example, a name typed before the app went to the background reappears on return.
		if (mUsername != null && !mIsUpdating && prefs.contains("tvx-temp-username")) {
			mUsername.setText(prefs.getString("tvx-temp-username", ""));
		}
	}

	/**
	 * Disables the inputs and shows the logging-in status before handing off. The presenter
	 * answers later through loginFailed or loginSuccess, and both of those enable the inputs
	 * again.
	 */
	private void login(final String userName, final String password) {
		LOG.info("AuthenticationActivity: login");
		setEnabled(false);
		setStatusMessage(getString(R.string.logging_in));

		mPresenter.loginRequested(userName, password);
	}

	@Override
	public void loginFailed(String errorMessage) {
		// A null error, for example when the interactor finds no cached session, falls back to the
		// credentials warning text.
		if (errorMessage == null) {
			setStatusMessage(getString(R.string.warning_credentials));
		} else {
			setStatusMessage(errorMessage);
		}

		setEnabled(true);
	}

	@Override
	public void loginSuccess(final String userName, final String userPass) {

		// The result bundle carries the name, the account type, the password under KEY_AUTHTOKEN,
		// and the success flag that the service defines.
		final Intent res = new Intent();
		res.putExtra(AccountManager.KEY_ACCOUNT_NAME, userName);
		res.putExtra(AccountManager.KEY_ACCOUNT_TYPE, AuthenticationService.ACCOUNT_TYPE);
		res.putExtra(AccountManager.KEY_AUTHTOKEN, userPass);
		res.putExtra(AuthenticationService.EXTRA_AUTHENTICATION_SUCCESSFUL, true);

		// A normal login hands back the startup intent with FLAG_ACTIVITY_NEW_TASK. A share login
		// hands back the cache loader with the share flag set instead.
		if (doStartMainAfterSuccess) {
			Intent intent = Utils.getStartupIntent(this);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			res.putExtra(AccountManager.KEY_INTENT, intent);
		} else {
			Intent intent = new Intent(this, CacheLoaderActivity.class);
			//dummy flag so I can deal with this in a different manner in comparison to a new account
			intent.putExtra(AuthenticationService.EXTRA_FROM_SHARE, true);
			res.putExtra(AccountManager.KEY_INTENT, intent);
		}

		final Bundle bundle = res.getExtras();

		if (Utils.isSonySmartPhone()) {
			LOG.trace("LOGGED IN SUCCESSFULLY");
		}

		// AccountAuthenticatorActivity passes this bundle to the authenticator response when
		// finish runs. Without it, the response would be reported as canceled.
		setAccountAuthenticatorResult(bundle);
		setResult(RESULT_OK, res);
		setEnabled(true);


		SubscriberErrorHandler.okRequest(this);

		StatisticsHelper.logLogin(userName, true);

		// Finishing delivers both the authenticator result and the activity result set above.
		finish();
	}


	/**
	 * While updating, the username field stays disabled whatever the argument is. The button and
	 * the password field follow the argument.
	 */
	private void setEnabled(boolean enabled) {
		mActionButton.setEnabled(enabled);
		mUsername.setEnabled(mIsUpdating ? false : enabled);
		mPassword.setEnabled(enabled);
	}
}
