/*
 * Sits between the login view and the interactor. It creates its own interactor with itself as the
 * listener. It rejects a request at once when the device is offline or the username is null or
 * empty, and otherwise passes the credentials on. Interactor results go to the view unchanged.
 */
package se.valtatix.android.otg.account;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.shared.utils.Utils;

public class AuthenticationPresenter implements AuthenticationContract.Presenter {

	private AuthenticationContract.Interactor mInteractor;
	private AuthenticationContract.View mView;

	public AuthenticationPresenter(AuthenticationContract.View view) {
		this.mView = view;
		mInteractor = new AuthenticationInteractor(this);
	}

	@Override
	public void initClient(APIClient client, String version_name, String internal_api_version) {
		mInteractor.setupClient(client, version_name, internal_api_version);
	}

	@Override
	public void loginRequested(String userName, String pass) {
		// Network access is checked first, so an offline device with an empty username gets the
		// offline message. The password is not checked here, so an empty one still reaches the
		// interactor.
		if (!Utils.hasNetworkAccess(ValtatixApplication.getAppContext())) {
			onFailure(ValtatixApplication.getAppContext().getString(R.string.notification_text_offline));
		} else if (userName == null || userName.isEmpty()) {
			onFailure(ValtatixApplication.getAppContext()
					.getString(R.string.wrong_login_or_password));
		} else {
			mInteractor.login(userName, pass);
		}
	}

	@Override
	public void userInteracted(long time) {
		mInteractor.onUserInteraction(time);
	}

	@Override
	public void onLoginSuccess(String user, String pass) {
		mView.loginSuccess(user, pass);

	}

	@Override
	public void onFailure(String error) {
		mView.loginFailed(error);
	}
}
