/*
 * Returns the application's shared API client, or builds one from the stored account's name and
 * password when the application holds none. If the client has no username, setup is run again, and
 * a missing session is restored from cache.
 */
package se.valtatix.android.otg.shared.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;

public class APIClientUtils {


    /**
     * The account is looked up first, so AccountException is thrown even when a shared client
     * already exists.
     */
    public static APIClient getAPIClient(Context context) throws InitializeAPIClientException, AccountException {
        Account activeAccount = AccountUtils.getAccount(context);
        APIClient client;
        if (ValtatixApplication.getAPIClient() != null) {
            client = ValtatixApplication.getAPIClient();
        } else {
            client = new APIClient(context.getCacheDir(), context.getFilesDir());
            client.setUpClient(context, activeAccount.name, AccountManager.get(context).getPassword(activeAccount));
        }

        // A client whose username is null or empty is set up again with the same account name and
        // password.
        if (client.getUsername() == null || client.getUsername().isEmpty()) {
            client.setUpClient(context, activeAccount.name, AccountManager.get(context).getPassword(activeAccount));
        }

        if (client.getCache().getSession() == null) {
            client.getCache().restoreCache();
        }
        return client;
    }

    /**
     * Same as getAPIClient, but both checked failures are printed and null is returned, so callers
     * must null-check.
     */
    public static APIClient tryGetAPIClient(Context context) {
        try {
            return APIClientUtils.getAPIClient(context);
        } catch (InitializeAPIClientException | AccountException e) {
            e.printStackTrace();
        }
        return null;
    }
}
