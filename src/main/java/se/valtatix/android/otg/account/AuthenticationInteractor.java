/*
 * Carries out the login against the API. It wipes the multi-process preferences and the API cache,
 * rebuilds the application's client for the new credentials, and then fetches the session on a
 * dedicated single thread with retries. After the session arrives, a side task on the io scheduler
 * blocks through several fetches to fill the cache and saves the cache whether they succeed or
 * fail. On the main thread the outcome is reported to the presenter. Success first creates or
 * updates the Android account and stores user preferences. A failure is turned into a user-facing
 * message.
 */
package se.valtatix.android.otg.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

import javax.ws.rs.ServiceUnavailableException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.features.settings.UserSettings;
import se.valtatix.android.otg.shared.utils.AccountUtils;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.SessionDTO;
import se.valtatix.api.internal.util.RequestConfig;

public class AuthenticationInteractor implements AuthenticationContract.Interactor {

	private static final Logger LOG = LoggerFactory.getLogger(AuthenticationInteractor.class);

	/**
	 * Starts as the application's client and is replaced by whatever setupClient receives.
	 */
	private APIClient mApiClient;
	private AuthenticationContract.Presenter listener;
	/**
	 * Application context, used for preferences, string resources and the account manager.
	 */
	private Context context;


	public AuthenticationInteractor(AuthenticationContract.Presenter listener) {
		this.mApiClient = ValtatixApplication.getAPIClient();
		this.listener = listener;
		this.context = ValtatixApplication.getAppContext();
	}

	@Override
	public void setupClient(final APIClient client, String versionName, String internal_api_version) {
		this.mApiClient = client;
		mApiClient.setUpClient(context, versionName, internal_api_version);
	}

	@Override
	public void resetClient(final String userName, final String userPass) {
		// Clears the stored multi-process preferences and the current client's cache before the
		// application builds a client for the new credentials, so nothing from an earlier session
		// is carried over.
		final SharedPreferences tempPreferences = Utils.getMultiProcessSharedPreferences(context);
		tempPreferences.edit()
				.clear()
				.apply();
		mApiClient.getCache()
				.clearCache();

		ValtatixApplication.getInstance()
				.initializeAPIClient(userName, userPass);
	}

	@Override
	public void onUserInteraction(long timestamp) {
		mApiClient.setUserActivity(timestamp);
	}

	@Override
	public void login(final String userName, final String userPass) {
		resetClient(userName, userPass);

		final Single<SessionDTO> request = mApiClient.getSession(new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.CONTACT));

		// Each login creates its own single-thread executor for the session request.
		Scheduler loginScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
		// retry(3) resubscribes a failing session request up to three more times, so at most four
		// attempts are made before onError is called.
		request.retry(3)
				.subscribeOn(loginScheduler)
				.observeOn(Schedulers.io())
				.doAfterSuccess(responseDTO -> Completable.create(emitter -> {
					final RequestConfig simpleConfig = new RequestConfig(RequestConfig.RequestParam.CONTACT);
					//Even though we don't make use of the response directly, this way of doing things makes sure the cache is properly filled.
					//Important to do it this way (blocking).
					mApiClient.getExtensions(simpleConfig)
							.blockingGet();
					mApiClient.getSimpleQueues(RequestConfig.ABBREVIATED)
							.blockingGet();
					mApiClient.getSimpleRefers(RequestConfig.ABBREVIATED)
							.blockingGet();
					mApiClient.getVoicemails(simpleConfig)
							.blockingGet();
					mApiClient.getConferences(simpleConfig)
							.blockingGet();
					// Logged calls are requested for the session extension's key, read back from
					// the cache. blockingFirst waits only for the first emission.
					mApiClient.getLoggedCalls(mApiClient.getCache()
									.getSession()
									.getExtension()
									.getKey(), simpleConfig, null, null)
							.blockingFirst();
					emitter.onComplete();
				}).doOnEvent(throwable -> {
					if (throwable != null) {
						LOG.error("LoginSequence fetcher failed");
					}
				}).subscribe(() -> mApiClient.getCache()
						.saveCache(), throwable -> mApiClient.getCache()
						.saveCache()))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DisposableSingleObserver<SessionDTO>() {
					@Override
					public void onSuccess(SessionDTO loginDTO) {
						// The result is decided by the session stored in the cache, not by the
						// emitted value. A null cached session counts as a failed login without an
						// exception, which logInFailed maps to the wrong-credentials text.
						SessionDTO dto = mApiClient.getCache().getSession();
						mApiClient.getCache().saveSession();
						if (dto == null) {
							StatisticsHelper.logLogin(userName, false);
							logInFailed(null);
						} else {
							onAuthenticationSuccess(userName, userPass);
						}

						this.dispose();
					}


					@Override
					public void onError(Throwable e) {
						// Every error that remains after the retries is recorded as a failed
						// login, passed to the shared handler, and then reported to the presenter.
						StatisticsHelper.logLogin(userName, false);

						SubscriberErrorHandler.handleThrowable(context, LOG, e);
						logInFailed(e);
					}

				});
	}

	/**
	 * Chooses one message. A ServiceUnavailableException gives the service-unavailable text. Any
	 * other exception, and also null, gives the wrong login-or-password text.
	 */
	private void logInFailed(Throwable exception) {
		String error;
		if (exception == null || !(exception instanceof ServiceUnavailableException)) {
			if (exception == null || exception.getMessage() == null) {
				LOG.error("Got exception while logging in");
			} else {
				LOG.error("Got exception while logging in", exception.getMessage());
			}
			error = context.getString(R.string.wrong_login_or_password);
		} else {
			error = context.getString(R.string.service_unavailable_error_msg);
		}

		listener.onFailure(error);
	}

	private void onAuthenticationSuccess(final String userName,
									 final String userPass) {
		SessionDTO dto = mApiClient.getCache().getSession();

		LOG.debug("looking for an account - in onAuthenticationSuccess");
		// An existing account for this username means the credentials are being updated, so only
		// its password is replaced.
		final Account account = AccountUtils.getAccount(context, userName);

		// An Android account is created only when none exists for this username; an existing one
		// (credentials updated) takes the new password.
		if (account == null) {
			LOG.info("AuthenticationInteractor account == null");
			// A new account is created with contact sync enabled and tagged with the extension
			// key, if the session has one.
			AuthenticationService.createAccount(context, userName, userPass, true, dto.getExtension() != null ? dto.getExtension()
					.getKey() : null);
		} else {
			AccountManager.get(context).setPassword(account, userPass);
		}

		SharedPreferences.Editor editor = Utils.getSharedPreferencesEditor(context);
		editor.putString("tvx-username", userName);
		if (dto != null && dto.getExtension() != null) {
			editor.putString("tvx-logged-in-user-key", dto.getExtension()
					.getKey()
					.getKey());
		}
		// commit writes synchronously, so the username and extension key are stored before success
		// is reported to the presenter.
		editor.commit();

		if (dto != null && dto.getExtension() != null) {
			boolean isSRTP = Utils.hasMexaFeature(dto.getExtension());
			boolean isMobility = dto.getExtension()
					.getSipInfo() != null;
			// Extensions that have neither the Mexa feature nor SIP info have their call method
			// forced to DIRECT.
			if (!isSRTP && !isMobility) {
				ValtatixApplication.getUserSettings()
						.setCallMethod(dto.getExtension()
								.getKey(), UserSettings.CallMethod.DIRECT);
			}
		}

		listener.onLoginSuccess(userName, userPass);
	}
}
