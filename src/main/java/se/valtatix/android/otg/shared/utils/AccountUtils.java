/*
 * Resolves the signed-in Android account of this app's account type. It uses the username saved in
 * preferences, or, when none is saved, requires exactly one such account to exist. It can also
 * store a new extension key on that account.
 */
package se.valtatix.android.otg.shared.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class AccountUtils {
    private static final Logger LOG = LoggerFactory.getLogger(AccountUtils.class);


    /**
     * Throws when the saved name matches no account, or when nothing is saved and there are zero
     * or several accounts.
     */
    public static Account getAccount(final Context c) throws AccountException {
        String accountId = Utils.getPreferenceString(c, "tvx-username", null);
        if (accountId != null) {
            Account account = getAccount(c, accountId);
            if (account == null) {
                throw new AccountException("Could not fetch account for: *" + accountId + "*");
            }
            return account;
        } else {
            final AccountManager manager = AccountManager.get(c);
            final Account[] accounts = manager.getAccountsByType("se.insatnet.android.account");
            if (accounts.length != 1) {
                throw new AccountException("Failed to find account username, user not logged in?");
            }
            LOG.trace("username was null in sharedpreferences, so returning the only existing account");
            return accounts[0];
        }
    }

    public static final Account getAccount(final Context context, final String accountName) {
        final AccountManager manager = AccountManager.get(context);
        final Account[] accounts = manager.getAccountsByType("se.insatnet.android.account");
        // On Sony phones a looser match runs first: any account whose name appears inside the
        // saved name plus a newline wins, so saved "xab" matches an account named "ab", and the
        // first such account in the returned order is used.
        String accountsToCheck = accountName + "\n";
        if (Utils.isSonySmartPhone()) {
            for (final Account account : accounts) {
                LOG.debug("Looking for an account and comparing it with another account in accountutils - getaccount");
                if (accountsToCheck.contains(account.name)) {
                    return account;
                }
            }

        }

        // Exact name match; null when no account has that name.
        for (final Account account : accounts) {
            if (accountName.equals(account.name)) {
                return account;
            }
        }
        return null;
    }

    /**
     * newKey must be non-null; its key string is stored as account user data under
     * ExtensionEntityKey, replacing any earlier value.
     */
    public static void updateAccountLoggedInKey(Context context, ExtensionEntityKey newKey) throws AccountException, NullPointerException{
        Account account = getAccount(context);
        AccountManager manager = AccountManager.get(context);
        manager.setUserData(account, "ExtensionEntityKey", newKey.getKey());
    }

}
