/*
 * Defines the login layers. The view passes credentials to the presenter, the presenter passes
 * them to the interactor, and results return through onLoginSuccess/onFailure to the view's
 * loginSuccess/loginFailed.
 */
package se.valtatix.android.otg.account;

import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.basecontracts.ClientContract;

public interface AuthenticationContract {
	/**
	 * Extends ClientContract, whose setupClient the presenter's initClient calls.
	 */
	interface Interactor extends ClientContract {
		void onUserInteraction(long timestamp);

		void login(final String userName, final String password);

		void resetClient(final String userName, final String userPass);
	}

	interface Presenter {
		void initClient(APIClient client, String version_name, String internal_api_version);

		void loginRequested(String userName, String password);

		void userInteracted(long time);

		void onLoginSuccess(String user, String pass);

		void onFailure(String error);
	}

	interface View {
		void loginFailed(String error);

		void loginSuccess(String user, String pass);
	}
}
