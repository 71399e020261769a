/*
 * Starts calls to contacts, numbers and history entries, and manages "notify when available"
 * requests for extensions. A contact call first checks the cached extension for that contact. When
 * the extension is known and not available, the server is asked whether a notification request
 * already exists, and a dialog offers that option. Otherwise prepareCall picks a fixed or mobile
 * number and hands it to ContactHelper.performCall, along with whether a call is already active.
 * The two notification methods create or remove such requests and report the result in a toast.
 */
package se.valtatix.android.otg.shared.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.dialog.NotifyWhenAvailableDialogue;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;

public class CallHelper {

    private static final Logger LOG = LoggerFactory.getLogger(CallHelper.class);

    /**
     * Which number to try first; null is treated like FIXED.
     */
    public enum PreferredNumber {MOBILE, FIXED}

    /**
     * The dialog receives the extension, the current notification flag and the preferred number as
     * arguments under these keys.
     */
    public static void showNotifyMeWhenAvailableOption(final ValtatixActivity activity, ExtensionDTO extensionDTO, Boolean hasPresenceNotification, PreferredNumber preferredNumber){
        NotifyWhenAvailableDialogue notifyWhenAvailableDialogue = new NotifyWhenAvailableDialogue();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_DATA", extensionDTO);
        bundle.putBoolean("EXTRA_DATA_HAS_NOTIFY", hasPresenceNotification);
        bundle.putSerializable("EXTRA_DATA_PREFERREDNUMBER", preferredNumber);
        notifyWhenAvailableDialogue.setArguments(bundle);
        notifyWhenAvailableDialogue.show(activity.getSupportFragmentManager(), "notifyWhenAvailableDialogue");
    }

    public static void prepareCall(final ValtatixActivity activity, ContactDTO contactDTO, PreferredNumber preferredNumber) {
        boolean preferMobile = preferredNumber == PreferredNumber.MOBILE;
        // Null counts as fixed, so callers without a preference get the fixed number first.
        boolean preferFixed = preferredNumber == PreferredNumber.FIXED || preferredNumber == null;

        // Contacts with a number-to-call entry, other than bound ones, dial that number unless
        // mobile is preferred and a mobile number exists.
        if (contactDTO.getAdditionalFields() != null && contactDTO.getAdditionalFields().containsKey(ContactHelper.NUMBER_TO_CALL_INFO) && contactDTO.getType() != ContactDTO.ContactDTOType.bound) {
            String numberToCall = null;
            if (preferMobile && contactDTO.getMobile() != null && !TextUtils.isEmpty(contactDTO.getMobile().getNumber())) {
                numberToCall = contactDTO.getMobile().getNumber();
            } else {
                // Also used when mobile was preferred but the mobile number is missing or empty.
                numberToCall = (String) contactDTO.getAdditionalFields().get(ContactHelper.NUMBER_TO_CALL_INFO);
            }
            // A null entry in the map means nothing is dialled.
            if (numberToCall != null) {
                ContactHelper.performCall(activity, numberToCall, Utils.getHasActiveCall());
            }
        } else {
            // Tried in order: preferred fixed, any mobile, a choice dialog, then fixed when mobile
            // was not preferred. For example, with FIXED, an empty fixed number and mobile 456,
            // the first test fails and the second dials 456.
            if (preferFixed && contactDTO.getFixed() != null && !TextUtils.isEmpty(contactDTO.getFixed().getNumber())) {
                ContactHelper.performCall(activity, contactDTO.getFixed().getNumber(), Utils.getHasActiveCall());
            } else if (contactDTO.getMobile() != null && !TextUtils.isEmpty(contactDTO.getMobile().getNumber())) {
                ContactHelper.performCall(activity, contactDTO.getMobile().getNumber(), Utils.getHasActiveCall());
            } else if (contactDTO.getFixed() != null && !TextUtils.isEmpty(contactDTO.getFixed().getNumber())
                    && contactDTO.getMobile() != null && !TextUtils.isEmpty(contactDTO.getMobile().getNumber())
                    && contactDTO.getType() != ContactDTO.ContactDTOType.bound) {
                showCallOptionDialog(activity, new String[]{contactDTO.getFixed().getNumber(), contactDTO.getMobile().getNumber()},
                        new String[]{activity.getString(R.string.fixed_number) + ": " + ContactHelper.getDisplayNumberFromNumberDTO(contactDTO.getFixed()),
                                activity.getString(R.string.mobile_number) + ": " + ContactHelper.getDisplayNumberFromNumberDTO(contactDTO.getMobile())});
            } else if (!preferMobile && contactDTO.getFixed() != null && !TextUtils.isEmpty(contactDTO.getFixed().getNumber())) {
                ContactHelper.performCall(activity, contactDTO.getFixed().getNumber(), Utils.getHasActiveCall());
            }
        }
    }

    /**
     * A null DTO, or a DTO without a number, is ignored.
     */
    public static void call(final ValtatixActivity activity, final NumberDTO dto) {
        if (dto != null && dto.getNumber() != null) {
            ContactHelper.performCall(activity, dto.getNumber(), Utils.getHasActiveCall());
        }
    }

    /**
     * No preferred number is passed, so the fixed number is tried first.
     */
    public static void call(ValtatixActivity activity, final ContactDTO contactDTO) {
        call(activity, contactDTO, null);
    }

    /**
     * Dials the contact if present, else the number; an entry with only an extension, or with
     * nothing, is just logged.
     */
    public static void call(ValtatixActivity activity, HistoryItem historyItem) {
        if (historyItem == null) {
            LOG.warn("No ContactDTO or NumberDTO on call attempt");
            return;
        }

        if (historyItem.getContact() != null) {
            call(activity, historyItem.getContact());
        } else if (historyItem.getNumber() != null) {
            call(activity, historyItem.getNumber());
        } else if (historyItem.getExtensionDTO() != null) {
            LOG.warn("No ContactDTO or NumberDTO on call attempt for extension " + historyItem.getExtensionDTO().getKey().getKey());
        } else {
            LOG.warn("No ContactDTO or NumberDTO on call attempt");
        }
    }

    public static void call(final ValtatixActivity activity, final ContactDTO contactDTO, PreferredNumber preferredNumber) {
        if (contactDTO == null) {
            return;
        }
        // The async reply checks this reference and skips the dialog once the activity is gone or
        // finishing.
        final WeakReference<ValtatixActivity> activityWeakRef = new WeakReference<>(activity);
        ExtensionDTO targetExtension = null;
        Boolean showPresenceNotification = false;

        // Without a shared API client no presence lookup happens, and the call goes straight to
        // prepareCall.
        if (ValtatixApplication.getAPIClient() != null) {
            // Contacts with a key are matched by key, others by their fixed and mobile numbers.
            if (contactDTO.getKey() != null) {
                targetExtension = ValtatixApplication.getAPIClient().getCache().getExtension(contactDTO.getKey());
            } else {
                targetExtension = ValtatixApplication.getAPIClient().getCache().getExtension(contactDTO.getFixed(), contactDTO.getMobile());
            }
            // An extension with no known state counts as reachable, so only a non-null state other
            // than AVAILABLE leads to the notification offer.
            if (targetExtension != null && targetExtension.getState() != null &&
                    !targetExtension.getState().equals(ExtensionDTO.ExtensionState.AVAILABLE)) {
                showPresenceNotification = true;
            }
        }

        // In this branch prepareCall is not run; on success only the notify dialog is shown.
        if (showPresenceNotification) {
            final ExtensionDTO extension = targetExtension;
            // The query runs on the IO scheduler, and the reply is handled on the main thread,
            // where the dialog is shown.
            ValtatixApplication.getAPIClient().getHasPresenseNotification(targetExtension.getKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Boolean>() {
                @Override
                public void onSuccess(Boolean isActive) {
                    if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing())
                        showNotifyMeWhenAvailableOption(activity, extension, isActive, preferredNumber);
                }

                // On failure the lookup is only logged; no dialog is shown and no call is made.
                @Override
                public void onError(Throwable e) {
                    LOG.trace("Failed getting presence notification list.", e);
                }
            });
        } else {
            prepareCall(activity, contactDTO, preferredNumber);
        }
    }

    /**
     * Numbers and labels are paired by index, so both arrays must have the same length and order;
     * null for either shows nothing.
     */
    public static void showCallOptionDialog(final ValtatixActivity activity, final String[] telephoneNumbers, String[] labels) {

        if (telephoneNumbers == null || labels == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // With a call in progress the title reads as an attended transfer rather than a number
        // choice.
        builder.setTitle(Utils.getHasActiveCall() ? R.string.call_transfer_attended_title : R.string.pick_telephone_number)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        ContactHelper.performCall(activity, telephoneNumbers[which], Utils.getHasActiveCall());
                        dialog.dismiss();
                    }
                });
        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * targetExtension must be non-null when a client exists; a false reply and an error both show
     * the failure toast.
     */
    public static void requestNotificationWhenAvailable(final ValtatixActivity activity, final ExtensionDTO targetExtension) {
        if (ValtatixApplication.getAPIClient() != null) {
            ValtatixApplication.getAPIClient().makePresenceNotification(targetExtension.getKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (!response) {
                            Toast.makeText(activity, activity.getString(R.string.failed_activate_presence_notification), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.activated_presence_notification), Toast.LENGTH_SHORT).show();
                        }
                    }, error -> Toast.makeText(activity, activity.getString(R.string.failed_activate_presence_notification), Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Counterpart of requestNotificationWhenAvailable for removing the request, with matching
     * toasts; nothing happens without a shared client.
     */
    public static void removeNotificationWhenAvailable(final ValtatixActivity activity, final ExtensionDTO targetExtension) {
        if (ValtatixApplication.getAPIClient() != null) {
            ValtatixApplication.getAPIClient().removePresenceNotification(targetExtension.getKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (!response) {
                            Toast.makeText(activity, activity.getString(R.string.failed_remove_presence_notification), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.removed_presence_notification), Toast.LENGTH_SHORT).show();
                        }
                    }, error -> Toast.makeText(activity, activity.getString(R.string.failed_remove_presence_notification), Toast.LENGTH_SHORT).show());
        }
    }
}
