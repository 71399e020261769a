/*
 * Whenever Firebase refreshes the instance token, the current token is read and passed, with the
 * application context, to ClientRegistrationUtils to send to the server.
 */
package se.valtatix.android.otg.gcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.shared.utils.ClientRegistrationUtils;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final Logger LOG = LoggerFactory.getLogger(MyInstanceIDListenerService.class);

    private static final String TAG = "MyInstanceIDLS";

    @Override
    public void onTokenRefresh() {
        LOG.debug("FIREBASE onTokenRefresh!");
        // The token is read again from FirebaseInstanceId here, since onTokenRefresh itself
        // receives no token.
        String idToken = FirebaseInstanceId.getInstance().getToken();
        ClientRegistrationUtils.sendRegistrationToServer(getApplicationContext(),idToken);
    }
}
