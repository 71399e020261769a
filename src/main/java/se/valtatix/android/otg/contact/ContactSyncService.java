/*
 * onCreate makes one static adapter, and onBind hands its binder to the system, which calls
 * onPerformSync off the main thread. A sync reads the marker and turns the user's phone book
 * options into contact types. It then fetches contacts and then extensions, blocking on each, and
 * merges them by key before passing them to ContactManager.syncContacts. The new marker is stored
 * only after that call returns. A runtime failure is logged and counted, so the old marker stays
 * in place.
 */
package se.valtatix.android.otg.contact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.features.settings.UserSettings;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.entity.ContactEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

/**
 * Android's sync adapter for the contacts of the app's account: writes the PBX's contacts and
 * colleagues of the types chosen under "Save to phone book" into the phone's contacts. The
 * account's marker holds the time of the last sync; an empty marker or FORCE_FULL refreshes every
 * avatar.
 */
public class ContactSyncService extends Service {

    private static final Logger LOG = LoggerFactory.getLogger(ContactSyncService.class);
    /**
     * Key of the account's user data that holds the start time, in milliseconds, of the last
     * completed sync.
     */
    private static final String MARKER = "se.valtatix.android.otg.account.marker";

    /**
     * Static, so one adapter is kept for the process and reused by every bind.
     */
    private static ContactSyncAdapter sSyncAdapter;

    @Override
    public synchronized void onCreate() {
        super.onCreate();
        if (sSyncAdapter == null) {
            sSyncAdapter = new ContactSyncAdapter(getApplicationContext());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }

    private static final class ContactSyncAdapter extends AbstractThreadedSyncAdapter {

        ContactSyncAdapter(Context context) {
            // With autoInitialize true, the framework handles initialize-only sync requests itself
            // by marking the account syncable.
            super(context, true);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
            AccountManager accountManager = AccountManager.get(getContext());
            String marker = accountManager.getUserData(account, MARKER);
            // A marker of "5000" gives lastRefresh 5000, while an empty marker or a FORCE_FULL
            // extra gives 0.
            long lastRefresh = TextUtils.isEmpty(marker) || extras.containsKey("FORCE_FULL") ? 0 : Long.parseLong(marker);
            // Taken before anything is fetched, so server changes made during this sync fall after
            // the stored marker and are seen by the next one.
            long start = System.currentTimeMillis();
            try {
                List<ContactDTO.ContactDTOType> types = new ArrayList<>();
                for (UserSettings.SaveToTelephoneBook option : ValtatixApplication.getUserSettings().getSaveToTelephoneBook(ValtatixApplication.getLoggedInKey())) {
                    types.add(option.getContactType());
                }
                APIClient apiClient = ValtatixApplication.getAPIClient();
                // Contacts first: their refresh drops the colleagues' contacts from the cache,
                // which the extensions then put back. A key is written once.
                Map<ContactEntityKey, ContactDTO> contacts = new LinkedHashMap<>();
                // Blocking is allowed here because onPerformSync runs on the adapter's own thread.
                for (ContactDTO contact : apiClient.getContacts().blockingGet()) {
                    contacts.put(contact.getKey(), contact);
                }
                // A put for a key already present replaces its value but keeps its first position
                // in the LinkedHashMap, so the extension's contact wins for a key that both lists
                // hold.
                for (ExtensionDTO extension : apiClient.getExtensions(new RequestConfig(RequestConfig.RequestParam.CONTACT)).blockingGet()) {
                    if (extension.getContact() != null) {
                        contacts.put(extension.getContact().getKey(), extension.getContact());
                    }
                }
                ContactManager.syncContacts(getContext(), apiClient, account, new ArrayList<>(contacts.values()), true, syncResult, types, lastRefresh);
                // Reached only when syncContacts returns normally, so a failed run leaves the old
                // marker and the next run covers the same span again.
                accountManager.setUserData(account, MARKER, String.valueOf(start));
            } catch (RuntimeException e) {
                LOG.error("Contact sync failed", e);
                // Counting an I/O exception makes the result a soft error, which the sync manager
                // may retry.
                syncResult.stats.numIoExceptions++;
            }
        }
    }
}
