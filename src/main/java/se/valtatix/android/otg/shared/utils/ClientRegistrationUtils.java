/*
 * Registers this device's push token with the server as an Android client and keeps the server's
 * client key in shared preferences. sendRegistrationToServer first tries to update the client
 * whose key was stored earlier; if no key is stored or the stored key cannot be parsed, it
 * registers a new client instead. Both requests run on the io scheduler and report on the main
 * thread, and on success the client key is saved through storeClient. A NotFoundException from the
 * update clears the stored key and calls sendRegistrationToServer again, which then takes the
 * register path.
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import javax.ws.rs.NotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.api.internal.dto.ClientDTO;
import se.valtatix.api.internal.entity.AccountClientEntityKey;

public class ClientRegistrationUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ClientRegistrationUtils.class);

    public static void sendRegistrationToServer(final Context context, final String token) {

	        boolean isRegistered;

	        // Without a logged-in extension no request is made, and nothing is stored or retried
	        // here.
	        if (ValtatixApplication.getLoggedInKey() == null) {
		        LOG.debug("Skipping push registration since user is not yet logged in");
		        return;
	        }

	        String registeredClientKey = getRegisteredClientKey(context);

	        ClientDTO.ClientType clientType = ClientDTO.ClientType.ANDROID;
	        String deviceName = "Android";
	        String description = context.getString(R.string.app_name);
	        // These defaults stay in use when the package info lookup fails.
	        String appVersionCode = "0";
	        String osVersion = Build.VERSION.RELEASE;
	        String appVersionName = "3.0";
	        isRegistered = false;
				try {
					appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					LOG.trace("Received exception while trying to get app version", e);
				}

				try {
					appVersionCode = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					LOG.trace("Received exception while trying to get version-code", e);
				}

				// For app_name "App", OS "13", version code 42 and version name "3.1", the
				// description becomes "App-13-42-3.1".
				description += "-" + osVersion + "-" + appVersionCode + "-" + appVersionName;

				if (registeredClientKey != null && !registeredClientKey.isEmpty()) {
					try {
						// A malformed stored key makes fromString throw IllegalArgumentException,
						// which leaves isRegistered false and falls through to registerClient.
						final AccountClientEntityKey clientEntityKey = AccountClientEntityKey.fromString(registeredClientKey);
						ValtatixApplication.getAPIClient().updateClientRegistration(clientEntityKey, clientType, deviceName, description, token)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new DisposableSingleObserver<Boolean>() {

									@Override
									public void onSuccess(Boolean aBoolean) {
										LOG.debug("Registered client with gcm key");
										// The update's Boolean result is ignored; the client
										// stored is the one held in the API cache.
										ClientDTO client = ValtatixApplication.getAPIClient().getCache().getClient();
										storeClient(context, client);
										SubscriberErrorHandler.okRequest(context);
									}

									@Override
									public void onError(Throwable e) {
										if (e instanceof NotFoundException) {
											// Clearing the key before retrying makes the retried
											// call see an empty key and register a new client
											// instead of updating again.
											storeClientKey(context, "");
											sendRegistrationToServer(context, token);
											return;
										}
										SubscriberErrorHandler.handleThrowable(context, LOG, e);
									}
								});
						// Set once the update is subscribed, before it finishes; a failing async
						// update falls back to registerClient only when the client is not found.
						isRegistered = true;
					} catch (NotFoundException e) {
						LOG.trace("Received NotFoundException while trying to update client", e);
					} catch (IllegalArgumentException e) {
						LOG.trace("Received IllegalArgumentException while trying to update client", e);
					}
				}

				if (!isRegistered) {
					ValtatixApplication.getAPIClient().registerClient(clientType, description, deviceName, token)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new DisposableSingleObserver<ClientDTO>() {
								@Override
								public void onSuccess(ClientDTO clientDTO) {
									LOG.debug("Registered client with gcm key");
									storeClient(context, clientDTO);
									SubscriberErrorHandler.okRequest(context);
									// The observer is disposed after either outcome.
									dispose();
								}

								@Override
								public void onError(Throwable exception) {
									SubscriberErrorHandler.handleThrowable(context, LOG, exception);
									dispose();
								}
							});


				}

    }

	/**
	 * Expects a client with a non-null key; a null client is ignored.
	 */
	public static void storeClient(Context context, ClientDTO clientDTO) {

		if (clientDTO != null) {
			storeClientKey(context, clientDTO.getKey().getKey());
			LOG.debug("Registered client, client Description: " + clientDTO.getDescription());
		}
	}

	public static void storeClientKey(Context context, String clientKey) {
		SharedPreferences.Editor editor = Utils.getSharedPreferencesEditor(context);
		editor.putString("GCM_PROPERTY_CLIENT_KEY", clientKey);
		// commit writes synchronously, so the key is in place before a later
		// getRegisteredClientKey call.
		editor.commit();
	}

	public static String getRegisteredClientKey(Context context) {
		// Returns "" when no key was stored, which sendRegistrationToServer treats as not
		// registered.
		String registrationId = Utils.getPreferenceString(context, "GCM_PROPERTY_CLIENT_KEY", "");
		if (registrationId.isEmpty()) {
			return "";
		}
		return registrationId;
	}

}
