/*
 * Static helpers for an Android app. They read and write preferences, launch system intents for
 * email, SMS, calendar, dialling and launcher badges, and request outgoing calls through the
 * permission library and the API client. They also parse and compare phone numbers, serialize
 * objects to JSON, Base64 text or bytes, keep unsent chat drafts with their mention spans, and
 * swap fragments in a second pane. Several methods read the logged-in user and extension from
 * ValtatixApplication, so they return false or defaults when nobody is logged in. One static
 * Jackson mapper is shared by every JSON call.
 */
package se.valtatix.android.otg.shared.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.cache.CacheLoaderActivity;
import se.valtatix.android.otg.shared.view.ValtatixMentionEditText;
import se.valtatix.api.internal.dto.ActiveCallDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.MainNumberDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.PhoneNumberDTO;
import se.valtatix.api.internal.dto.ProfileCallerIdDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.PurchasableDTO;
import se.valtatix.api.internal.dto.PurchasableType;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.commons.util.PhoneNumberUtils;

/**
 * Declared abstract and made up only of static members, so callers use it through the class name
 * and never create instances.
 */
public abstract class Utils {

    private static final Logger LOG = LoggerFactory.getLogger(Utils.class);

    public static final String PREFERENCE_KEY_USERNAME = "tvx-username";
    public static final String PREFERENCE_KEY_TEMP_USERNAME = "tvx-temp-username";
    public static final String PREFERENCE_KEY_SESSION_ID = "tvx-session";
    public static final String PREFERENCE_KEY_PASSWORD = "tvx-password";
    /**
     * The queue guide keys below are boolean flags kept in the default preferences.
     */
    public static final String PREFERENCE_KEY_LOGGED_IN_USER = "tvx-logged-in-user-key";
    public static final String PREFERENCE_KEY_APP_VERSION = "tvx-app-version";

    public static final String PREFERENCE_KEY_QUEUE_GUIDE_DID_SIGN_UP = "tvx-queue-guide-did-sign-up";
    public static final String PREFERENCE_KEY_QUEUE_GUIDE_CALL_QUEUE_DONE = "tvx-queue-guide-call-queue-done";
    public static final String PREFERENCE_KEY_QUEUE_GUIDE_SETTINGS_DONE = "tvx-queue-guide-settings-done";
    public static final String PREFERENCE_KEY_QUEUE_GUIDE_VOICE_MAIL_DONE = "tvx-queue-guide-voice-mail-done";
    public static final String PREFERENCE_KEY_QUEUE_GUIDE_OPEN_HOURS_DONE = "tvx-queue-guide-open-hours-done";

    /**
     * Suffixes rather than whole keys: callers append them to another key. The mentions suffix is
     * appended to a chat session key so a draft's mention spans sit next to its text.
     */
    public static final String PREFERENCE_KEY_ROOM_IMAGE = "_image";
    private static final String PREFERENCE_KEY_CHAT_MENTIONS = "_mentions";

    public static final String GCM_PROPERTY_REG_ID = "GCM_PROPERTY_REG_ID";
    public static final String GCM_PROPERTY_CLIENT_KEY = "GCM_PROPERTY_CLIENT_KEY";

    public static final String SEPARATOR_TOKEN = "*";

    public static final String BROADCAST_INTENT_START_POSITION = "startPositioning";
    public static final String BROADCAST_INTENT_START_POSITION_EXTRA = "startPositioningExtra";

    public static final String OPENED_FROM_SIGN_UP = "OPENED_FROM_SIGN_UP";

    public static final int REQUEST_CODE_FOR_INVITE_NEW_USER = 2;
    public static final String SWEDEN_COUNTRY_CODE = "se";

    /**
     * The only mutable static flag here. It is public and not final, so any code can change it,
     * and every reader sees the change for the rest of the process.
     */
    public static boolean LAUNCH_ACTIVITY_FOR_VOIP_ON_CALL = false;
    public static final String UNITED_KINGDOM_COUNTRY_CODE = "gb";
    public static final boolean SHOW_CALLER_ID_ON_TRANSFERS = false;

    /**
     * Shared by every call to getObjectSerializedToString. Settings applied to it stay in place
     * for all later calls.
     */
    private static ObjectMapper mObjectMapper = new ObjectMapper();

    /**
     * Request code given to the Play Services error dialog, so the activity's result callback can
     * tell this resolution flow apart from others.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static final String PAPER_CLIP = "\uD83D\uDCCE";

    /**
     * Builds the intent that starts the cache loader, copying the GCM related extras of the given intent.
     */
    public static final Intent getCacheActivityIntent(final Context context, final Intent notificationIntent) {
        Intent mIntent = new Intent(context, CacheLoaderActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the cache loader in a fresh task and ends any
        // activities already in it, so the app restarts from the loader instead of stacking on old
        // screens.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (notificationIntent != null) {
            mIntent.setAction(notificationIntent.getAction());
            LOG.trace("GCM-Intent with action: " + notificationIntent.getAction());

            //If opened from GCM check for extra variables
            try {
                // Only a fixed set of extras is copied across (GCM, Badge, EntityKey, MessageType
                // and the sign-up flag). Any other extra on the notification intent is dropped.
                if (notificationIntent.getExtras() != null) {
                    LOG.debug("GCM: bundle: " + notificationIntent.toString());
                    if (notificationIntent.hasExtra("GCM")) {
                        // Reading a Serializable extra unparcels the bundle, which can throw if a
                        // class in it cannot be loaded. The surrounding catch absorbs that
                        // failure.
                        mIntent.putExtra("GCM", notificationIntent.getSerializableExtra("GCM"));
                    }
                    if (notificationIntent.hasExtra("Badge")) {
                        mIntent.putExtra("Badge", notificationIntent.getSerializableExtra("Badge"));
                    }
                    if (notificationIntent.hasExtra("EntityKey")) {
                        mIntent.putExtra("EntityKey", notificationIntent.getStringExtra("EntityKey"));
                    }
                    if (notificationIntent.hasExtra("MessageType")) {
                        mIntent.putExtra("MessageType", notificationIntent.getStringExtra("MessageType"));
                        LOG.debug("GCM-Intent in onPostExecute with message-type: " + notificationIntent.getStringExtra("MessageType"));
                    }
                    if (notificationIntent.hasExtra(Utils.OPENED_FROM_SIGN_UP)) {
                        mIntent.putExtra(Utils.OPENED_FROM_SIGN_UP, notificationIntent.getBooleanExtra(Utils.OPENED_FROM_SIGN_UP, false));
                        LOG.trace("Start app with intent data " + Utils.OPENED_FROM_SIGN_UP + " = " + String.valueOf(notificationIntent.getBooleanExtra(Utils.OPENED_FROM_SIGN_UP, false)));
                    }
                }
            } catch (Exception e) {
                // Any failure while copying extras is logged and ignored. The intent is still
                // returned with its action set and with every extra copied before the failure.
                LOG.trace("Badge class couldn't be found", e);
            }
        }
        return mIntent;
    }

    public static final Intent getStartupIntent(final Context context) {
        Intent mIntent = new Intent();
        String packageName = context.getPackageName();
        // The class is resolved by name inside the running package, so each build flavor with its
        // own package name still finds its own MainStartupActivity.
        mIntent.setComponent(new ComponentName(packageName, packageName + ".activity.MainStartupActivity"));
        return mIntent;
    }

    public static final SharedPreferences getSharedPreferencesForUser(final Context context, final ExtensionEntityKey extensionEntityKey) {
        // Each extension key gets its own preference file named after that key, so values saved
        // here are separate from the default preferences that the getters below read.
        String sharedPrefName = extensionEntityKey.getKey();
        return context.getSharedPreferences(sharedPrefName, Context.MODE_MULTI_PROCESS);
    }

    public static final SharedPreferences getMultiProcessSharedPreferences(final Context context) {
        // A single fixed file name, opened in multi-process mode like the per-user file above.
        String sharedPrefName = "MultiProcessSharedPreferences";
        return context.getSharedPreferences(sharedPrefName, Context.MODE_MULTI_PROCESS);
    }

    public static final SharedPreferences getSharedPreferences(final Context context) {
        // Every getPreference* helper and the editor helper go through this default file. Keys
        // written to the per-user or multi-process files cannot be seen through them.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static final SharedPreferences.Editor getSharedPreferencesEditor(final Context context) {
        return getSharedPreferences(context).edit();
    }

    public static final String getPreferenceString(final Context context, final String key, final String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    public static final boolean getPreferenceBoolean(final Context context, final String key, final boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static final long getPreferenceLong(final Context context, final String key, final long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    @SuppressWarnings("unused")
    public static final int getPreferenceInt(final Context context, final String key, final int defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    public static final boolean hasNetworkAccess(final Context context) {
        final ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mInfo = mConnectivityManager.getActiveNetworkInfo();
        // No active network gives a null NetworkInfo, and the result is then false. A network that
        // is still connecting already counts as access.
        return mInfo != null && mInfo.isConnectedOrConnecting();
    }

    public static void startEmailClient(final Context context, final String to, final String subject, final String text) {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email. The recipient
        // goes in as a one-element array because EXTRA_EMAIL expects a String array.
        intent.setType("message/rfc822");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
        if (subject != null) {
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        }
        try {
            // A chooser with an empty title is used, so the user picks a mail app each time. If
            // none resolves, the catch below shows a toast.
            context.startActivity(Intent.createChooser(intent, ""));
        } catch (ActivityNotFoundException ex) {
            //TODO: hardcoded string, make translatable
            LOG.trace("There are no email clients installed.", ex);
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void startSmsClient(final Context context, final String number, final String text) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        if (number != null) {
            // With no number, a bare "sms:" URI opens the messaging app with no recipient filled
            // in. The body is set either way.
            intent.setData(Uri.parse("sms:" + number));
        } else {
            intent.setData(Uri.parse("sms:"));
        }
        intent.putExtra("sms_body", text);
        context.startActivity(intent);
    }

    public static void startCalendarEvent(final Context context, final String title, final String description) {
        final Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("beginTime", System.currentTimeMillis());
        // 1000 * 60 * 60 is 3,600,000 ms, one hour. It fits in an int before being added to the
        // long timestamp.
        intent.putExtra("endTime", (System.currentTimeMillis() + (1000 * 60 * 60)));  // set the event to last 1 hour
        context.startActivity(intent);
    }

    public static void setBadge(Context context, int count) {
        // Without a launcher activity there is no class to name, so no badge broadcast is sent.
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        // The broadcast names this package and its launcher class so a launcher that listens for
        // this action can pick out which icon to badge.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    public static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Queries every launcher activity on the device and returns the class name of the first
        // one whose package equals ours, ignoring case. Null means none was found.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * Strips out <code>-</code> as well as leading and trailing whitespace from the phone number
     */
    public static String cleanPhoneNumber(final String phoneNumber) {
        if (phoneNumber != null) {
            // Removes every hyphen, then trims outer whitespace. Inner spaces stay, so "070-12 34"
            // becomes "07012 34".
            return phoneNumber.replace("-", "").trim();
        } else {
            return null;
        }
    }

    public static void call(final Activity activity, final String number) {
        final String trimmedNumber = cleanPhoneNumber(number);
        // The call statistic is logged before the number is checked, so null or blank numbers are
        // counted too, even though no call follows.
        StatisticsHelper.logCallWithMethod("Direct");
        if (trimmedNumber != null && !trimmedNumber.isEmpty()) {
            // The cast means the activity passed in must be a FragmentActivity, or a
            // ClassCastException is thrown here.
            RxPermissions rxPermissions = new RxPermissions(((FragmentActivity) activity));
            rxPermissions
                    .request(Manifest.permission.CALL_PHONE)
                    .subscribe(granted -> {
                        // The emitted granted flag is ignored. The callback checks the permission
                        // state directly and places the call only if CALL_PHONE is held at that
                        // moment.
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + trimmedNumber)));
                            AnalyticsHelper.trackEvent("Valtatix", activity.getResources().getString(R.string.call_dialog_directly_text), "Call");
                        }
                    });
        }
    }

    public static boolean makeDialback(final String number, final APIClient apiClient) {
        // Returns true when a MEX dialback request was sent. It returns false for a null or blank
        // number, when no user is logged in, or when the number parses as unknown.
        final String trimmedNumber = cleanPhoneNumber(number);
        LOG.info("AutoDial", "Makes a dialback phone call");
        StatisticsHelper.logCallWithMethod("Me");
        final ExtensionEntityKey mLoggedInKey = ValtatixApplication.getLoggedInKey();
        if (trimmedNumber != null && !trimmedNumber.isEmpty() && mLoggedInKey != null) {  //TODO: Fix this so you can call this just by using the Outbound Dialbox
            final ActiveCallDTO activeCall = new ActiveCallDTO();
            final PhoneNumberDTO senderNumber = new PhoneNumberDTO(trimmedNumber);
            activeCall.setNumber(senderNumber);
            // MEX type: the server is asked to call the user back. Nothing is dialled on the
            // device.
            activeCall.setType(ActiveCallDTO.ActiveCallType.MEX);

            if (!senderNumber.getUnknown()) {  //TODO: Handle what happens if the unknown flag is set?
                // The request is sent without waiting. The return value below does not depend on
                // whether the server accepts it, and the subscription is not kept, so it cannot be
                // cancelled.
                apiClient.doMakeActiveCall(ValtatixApplication.getLoggedInKey(), activeCall)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableSingleObserver<ActiveCallDTO>() {
                            @Override
                            public void onSuccess(ActiveCallDTO result) {
                                if (result != null) {
                                    LOG.info("Mexa call", "Got response from activeCall with a mexanumber");
                                } else {
                                    LOG.error("MEXA", "We DID NOT receive resulting active call :(");
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                LOG.error("MEXA", "doMakeActiveCall failed " + t);
                            }
                        });
            }
            // Mirrors the guard above: true exactly when the request was sent.
            return !senderNumber.getUnknown();
        } else {
            return false;
        }
    }

    public static Disposable makeMexaCallOnThread(final Activity activity, final String number, final APIClient apiClient) {
        // The returned Disposable covers the permission request stream. Disposing it does not
        // cancel an API request that has already started inside the callback.
        RxPermissions rxPermissions = new RxPermissions(((FragmentActivity) activity));
        return rxPermissions
                .request(Manifest.permission.CALL_PHONE)
                .subscribe(granted -> {
                    // If permission is denied nothing happens: no dialog, no toast and no request.
                    if (granted) {
                        // The progress dialog is shown before any validation. Each branch below
                        // (unknown number, API success or error, missing number or user) dismisses
                        // it.
                        final ProgressDialog dialog = ProgressDialog.show(activity, activity.getText(R.string.loading), activity.getText(R.string.mexa_preparing_call));
                        final String receiverNumber = cleanPhoneNumber(number);
                        LOG.info("Mexa call", "makeMexaCallOnThread");
                        StatisticsHelper.logCallWithMethod("ThroughPBX");
                        ExtensionEntityKey loggedInKey = ValtatixApplication.getLoggedInKey();
                        if (receiverNumber != null && !receiverNumber.isEmpty() && loggedInKey != null) {  //TODO: Fix this so you can call this just by using the Outbound Dialbox
                            final ActiveCallDTO activeCall = new ActiveCallDTO();
                            final PhoneNumberDTO number1 = new PhoneNumberDTO(receiverNumber);
                            // An unknown number is rejected on the device with a toast, so no MEXA
                            // request is sent.
                            if (number1.isUnknown()) {
                                Toast.makeText(activity, R.string.failed_to_make_mexa_call, Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            } else {
                                activeCall.setNumber(number1);
                                // MEXA type: the server answers with a number to dial, which the
                                // success handler then calls directly.
                                activeCall.setType(ActiveCallDTO.ActiveCallType.MEXA);

                                apiClient.doMakeActiveCall(loggedInKey, activeCall)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new DisposableSingleObserver<ActiveCallDTO>() {
                                            @Override
                                            public void onSuccess(ActiveCallDTO result) {
                                                // On a non-null result, Utils.call dials the
                                                // returned MEXA number in E.164 form. That path
                                                // requests CALL_PHONE again and records a second
                                                // call statistic under the "Direct" method.
                                                if (result != null) {
                                                    LOG.info("Mexa call", "Got response from activeCall with a mexanumber");
                                                    // result now includes the number to call
                                                    Utils.call(activity, result.getMexaNumber().getE164());  //TODO: make sure this is the mobile number?

                                                } else {
                                                    LOG.error("MEXA", "We DID NOT receive resulting active call :(");
                                                    Toast.makeText(activity, R.string.failed_to_make_mexa_call, Toast.LENGTH_LONG).show();
                                                }
                                                // The dialog is dismissed whether or not a result
                                                // came back, and okRequest is then reported for the
                                                // activity.
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                SubscriberErrorHandler.okRequest(activity);
                                            }

                                            @Override
                                            public void onError(Throwable t) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                // Errors are passed to the shared error handler
                                                // after the dialog is closed, so it is never left on
                                                // screen.
                                                SubscriberErrorHandler.handleThrowable(activity, LOG, t);
                                            }
                                        });
                            }
                        } else if (dialog != null) {
                            // Reached when the cleaned number is empty or no user is logged in.
                            // The dialog is only closed, with no message.
                            dialog.dismiss();
                        }
                    }
                });
    }

    public static boolean getHasActiveCall() {
        final ExtensionDTO loggedInExtension = ValtatixApplication.getLoggedInExtension();
        if (loggedInExtension != null) {
            // Only the IN_CALL state counts. A logged-in extension with no state, or no logged-in
            // extension at all, gives false.
            return loggedInExtension.getState() != null && loggedInExtension.getState() == ExtensionDTO.ExtensionState.IN_CALL;
        } else {
            return false;
        }
    }

    public static String getPresentationNameFromContact(final ContactDTO contactDTO) {
        String presentationName = null;
        if (contactDTO == null) {
            return presentationName;
        }
        // A name wins over numbers. If either name part is non-empty, the fixed and mobile numbers
        // are not looked at. Both parts give "first last", otherwise the non-empty one is used
        // alone.
        if (!((contactDTO.getFirstName() == null || contactDTO.getFirstName().isEmpty()) && (contactDTO.getLastName() == null || contactDTO.getLastName().isEmpty()))) {
            if (contactDTO.getFirstName() != null && !contactDTO.getFirstName().isEmpty() && contactDTO.getLastName() != null && !contactDTO.getLastName().isEmpty()) {
                presentationName = contactDTO.getFirstName() + " " + contactDTO.getLastName();
            } else if (contactDTO.getFirstName() != null && !contactDTO.getFirstName().isEmpty()) {
                presentationName = contactDTO.getFirstName();
            } else {
                presentationName = contactDTO.getLastName();
            }
        } else if (contactDTO.getFixed() != null && contactDTO.getFixed().getNationalFormat() != null) {
            // With no usable name, the fixed number's national format is tried first, then the
            // mobile's. The result is null when none of the three is present.
            presentationName = contactDTO.getFixed().getNationalFormat();
        } else if (contactDTO.getMobile() != null && contactDTO.getMobile().getNationalFormat() != null) {
            presentationName = contactDTO.getMobile().getNationalFormat();
        }
        return presentationName;
    }

    public static boolean isTrafficControlled(final ExtensionDTO extDTO) {
        boolean isTrafficControlled = false;
        // A null Boolean for traffic control is treated as false, the same as a missing extension
        // or subscription.
        if (extDTO != null && extDTO.getMobileSubscription() != null && extDTO.getMobileSubscription().getTrafficControlled() != null) {
            isTrafficControlled = extDTO.getMobileSubscription().getTrafficControlled();
        }
        return isTrafficControlled;
    }

    public static boolean hasMexaFeature(final ExtensionDTO extDTO) {
        // Both the mobile extension and the MEXA user must be present. Either one alone is not
        // enough.
        return extDTO != null && extDTO.getMobileExtension() != null && extDTO.getMexaUser() != null;
    }

    public static boolean hasRegisteredSipClient(final ExtensionDTO extensionDTO) {
        if (extensionDTO == null) {
            return false;
        }
        // The cutoff is twenty minutes before now, so a SIP registration whose expiry passed up to
        // twenty minutes ago still counts as registered.
        final Date now = new Date(System.currentTimeMillis() - 1000 * 60 * 20); // 20 minutes TODO: fix so the DTO contains refreshed date
        return extensionDTO.getSipInfo() != null && extensionDTO.getSipInfo().getExpiry().after(now);
    }

    /**
     * Checked statically, with no time involved: SIP info must exist and the contact's fixed
     * number must have a national format. A fixed number whose national format starts with "0989"
     * does not count as a SIP client.
     */
    public static boolean hasSipClient(final ExtensionDTO extensionDTO) {
        if (extensionDTO == null) {
            return false;
        }
        // Statically check if this has a valid sip device.
        return extensionDTO.getSipInfo() != null && extensionDTO.getContact() != null && extensionDTO.getContact().getFixed() != null && extensionDTO.getContact().getFixed()
                .getNationalFormat() != null && !extensionDTO.getContact().getFixed().getNationalFormat().startsWith("0989");
    }

    public static String getObjectSerializedToString(Serializable object) {
        // Setting NON_NULL on the shared mapper changes it for every later call, so null fields
        // are left out of all JSON it writes from then on.
        mObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        try {
            // Jackson writes JSON from the object's properties, so the Serializable bound only
            // limits what callers may pass. Java serialization is not used here.
            String jsonString = mObjectMapper.writeValueAsString(object);
            LOG.debug("Serialized object: " + jsonString);
            return jsonString;
        } catch (Exception e) {
            LOG.trace("", e);
        }
        // Any serialization failure is logged at trace level and gives null instead of an
        // exception.
        return null;
    }

    public static NumberDTO createNumberDTO(String number, final String countryCode) {
        // Null or empty input gives null before any parsing, so callers must handle a null DTO.
        if (number == null || number.isEmpty()) {
            return null;
        }
        // Parsing is left to PhoneNumberUtils with the given country code, which may be null, as
        // it is in both comparison helpers below.
        PhoneNumberUtils.ValtatixNumber valtatixNumber = new PhoneNumberUtils.ValtatixNumber(number, countryCode);
        NumberDTO numberDTO = new NumberDTO();

        // The four parsed types map one to one onto the DTO's types. Any other type leaves the
        // DTO's type unset while the number fields are still filled in.
        switch (valtatixNumber.getNumberType()) {
            case E164:
                numberDTO.setType(NumberDTO.NumberType.E164);
                break;
            case FUNCTION:
                numberDTO.setType(NumberDTO.NumberType.FUNCTION);
                break;
            case MISSING_CONTEXT:
                numberDTO.setType(NumberDTO.NumberType.MISSING_CONTEXT);
                break;
            case NOT_A_NUMBER:
                numberDTO.setType(NumberDTO.NumberType.NOT_A_NUMBER);
                break;
            default:
                break;
        }
        numberDTO.setCountryCode(valtatixNumber.getCountryCode());
        numberDTO.setNationalFormat(valtatixNumber.getNationalNumber());
        numberDTO.setNumber(valtatixNumber.getNumber());
        return numberDTO;
    }

    @SuppressWarnings("deprecation")
    public static boolean checkIfNumberDTOContainsNumber(final NumberDTO dto, String number) {
        // The string is parsed with no country code, so its national format depends on how
        // PhoneNumberUtils treats numbers with no context.
        NumberDTO otherNumber = Utils.createNumberDTO(number, null);
        // Nothing is compared unless the given DTO has a national format. The raw-number check
        // further down sits inside this guard, so a DTO without a national format always gives
        // false.
        if (otherNumber != null && dto != null && dto.getNationalFormat() != null) {
            if (dto.getNationalFormat() != null) {
                if (otherNumber.getNationalFormat() != null && dto.getNationalFormat().contains(otherNumber.getNationalFormat())) {
                    return true;
                }
                if (otherNumber.getNumber() != null && dto.getNationalFormat().contains(otherNumber.getNumber())) {
                    return true;
                }
            }
            // The last check: the DTO's raw number containing the other raw number as a substring.
            // Containment, not equality, is used throughout, so a shorter number found anywhere
            // inside counts as a match.
            if (otherNumber != null && dto != null && dto.getNumber() != null && otherNumber.getNumber() != null && dto.getNumber().contains(otherNumber.getNumber())) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static boolean checkIfNumberDTOEqualsNumber(final NumberDTO dto, String number) {
        // Same three checks in the same order as checkIfNumberDTOContainsNumber, but with exact,
        // case-sensitive equality instead of substring containment.
        NumberDTO otherNumber = Utils.createNumberDTO(number, null);
        if (otherNumber != null && dto != null && dto.getNationalFormat() != null) {
            if (dto.getNationalFormat() != null) {
                if (otherNumber.getNationalFormat() != null && dto.getNationalFormat().equals(otherNumber.getNationalFormat())) {
                    return true;
                }
                if (otherNumber.getNumber() != null && dto.getNationalFormat().equals(otherNumber.getNumber())) {
                    return true;
                }
            }
            if (otherNumber != null && dto != null && dto.getNumber() != null && otherNumber.getNumber() != null && dto.getNumber().equals(otherNumber.getNumber())) {
                return true;
            }
        }
        return false;
    }

    public static String getCountryCodeFromContact(final ContactDTO contactDTO) {
        if (contactDTO != null) {
            // The fixed number takes precedence whenever it exists, even if its country code is
            // null. The mobile number is read only when there is no fixed number.
            if (contactDTO.getFixed() != null) {
                return contactDTO.getFixed().getCountryCode();
            } else if (contactDTO.getMobile() != null) {
                return contactDTO.getMobile().getCountryCode();
            }
        }
        return null;
    }

    @SuppressWarnings("unused")
    public static boolean checkIfNumberDTOMatchesNumberinNumberDTO(final NumberDTO dto, final NumberDTO dto2) {
        if (dto == null || dto2 == null) {
            return false;
        }
        // When both national formats exist they are compared ignoring case. If either is missing,
        // the comparison falls back to the raw numbers.
        if (dto.getNationalFormat() != null && dto2.getNationalFormat() != null) {
            return dto.getNationalFormat().equalsIgnoreCase(dto2.getNationalFormat());
        } else {
            return dto.getNumber().equalsIgnoreCase(dto2.getNumber());
        }
    }

    public static boolean checkIfNumber(final String number) {
        if (number == null || number.isEmpty()) {
            return false;
        }
        // Turning '+' into '0' lets a leading plus pass the digits-only test. "+46701234567"
        // becomes "046701234567" and matches, while "070-1234" fails.
        String numberChecked = number.replace('+', '0');
        // matches() checks the whole string, so any space, hyphen or letter makes it false.
        return numberChecked.matches("[0-9]+$");
    }

    public static String getLoggedInCountryCode() {
        final ExtensionDTO extensionDTO = ValtatixApplication.getLoggedInExtension();
        if (extensionDTO != null && extensionDTO.getContact() != null) {
            return Utils.getCountryCodeFromContact(extensionDTO.getContact());
        } else {
            // The Swedish code is used only when there is no logged-in extension or contact. A
            // contact with neither a fixed nor a mobile number gives null instead.
            return Utils.SWEDEN_COUNTRY_CODE;
        }
    }

    public static int dpToPx(final Context context, int dp) {
        float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // 160 dpi is the baseline where 1 dp equals 1 px. At 480 dpi the factor is 3, so 16 dp
        // rounds to 48 px.
        return Math.round(dp * (densityDpi / 160f));
    }

    public static String getDisplayNumberOnOutgoingCalls(final ExtensionDTO extensionDTO, boolean isFixedType) {
        // With no active profile or no profile list there is no caller ID to look up, so the
        // result is the empty string.
        if (extensionDTO.getActiveProfile() == null || extensionDTO.getProfiles() == null) {
            return "";
        }
        ProfileDTO activeProfile = extensionDTO.getActiveProfile();
        ProfileDTO matchingProfile = null;
        // Profiles are matched to the active one by description, ignoring case. The first match
        // wins, and when none matches, matchingProfile stays null and the result is empty unless
        // the mobile branch below applies.
        for (ProfileDTO profile : extensionDTO.getProfiles()) {
            if (profile.getDescription().equalsIgnoreCase(activeProfile.getDescription())) {  //TODO: Implement .equals in the ProfileDTO class
                LOG.debug("Found matching profile");
                matchingProfile = profile;
                break;
            }
        }
        String output = "";
        ContactDTO extensionContact = extensionDTO.getContact();
        boolean hasSipClient = hasSipClient(extensionDTO);
        boolean isTrafficControlled = false;
        // True only when the subscription exists and its Boolean flag is non-null and true.
        if (extensionDTO.getMobileSubscription() != null && extensionDTO.getMobileSubscription().getTrafficControlled() != null && extensionDTO.getMobileSubscription().getTrafficControlled()) {
            isTrafficControlled = true;
        }

        // Fixed-type calls and traffic-controlled lines take their number from the profile's
        // caller ID setting. Every other case shows the contact's mobile number.
        if (isFixedType || isTrafficControlled) {
            if (matchingProfile != null && matchingProfile.getCallerId() != null && extensionContact != null) {
                ProfileCallerIdDTO callerId = matchingProfile.getCallerId();
                ProfileCallerIdDTO.CallerIdType callerIdType = null;
                // The fixed caller ID type applies to fixed-type calls. On a traffic-controlled
                // line that is not fixed-type, the MEX caller ID type is used.
                if (isFixedType) {
                    callerIdType = callerId.getFixedCallerIdType();
                } else {
                    callerIdType = callerId.getMexCallerIdType();
                }
                // FIXED_EXTENSION shows the fixed number only when the extension has a SIP client.
                // Without one, output stays empty.
                if (callerIdType == ProfileCallerIdDTO.CallerIdType.FIXED_EXTENSION && hasSipClient) {
                    if (extensionContact.getFixed() != null && extensionContact.getFixed().getNumber() != null) {
                        output = extensionContact.getFixed().getNumber();
                    }
                } else if (callerIdType == ProfileCallerIdDTO.CallerIdType.MOBILE_EXTENSION && extensionContact != null && isTrafficControlled) {
                    // MOBILE_EXTENSION shows the mobile number only on a traffic-controlled line.
                    // Otherwise none of the branches below match and output stays empty.
                    output = extensionContact.getMobile().getNumber();
                } else if (callerIdType == ProfileCallerIdDTO.CallerIdType.HIDDEN) {
                    // HIDDEN gives a fixed English label, not a number.
                    output = "Hidden";  //TODO: Get from resources
                } else if (callerIdType == ProfileCallerIdDTO.CallerIdType.MAIN_ANUMBER) {
                    // MAIN_ANUMBER always reads the fixed main number from the caller ID, even
                    // when the MEX type was what chose this branch.
                    MainNumberDTO mainNumberDTO = callerId.getFixedMainNumber();
                    if (mainNumberDTO != null) {
                        output = mainNumberDTO.getNumber().getNumber();
                    }
                }
            }
        } else {
            // Neither fixed-type nor traffic-controlled: the mobile number is shown, or the empty
            // string if the contact or its mobile is missing.
            if (extensionDTO.getContact() != null && extensionDTO.getContact().getMobile() != null) {
                output = extensionDTO.getContact().getMobile().getNumber();
            }
        }
        return output;
    }

    public static String objectToString(Serializable object) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            // The object goes through standard Java serialization, so every object it reaches must
            // be Serializable.
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            objectOutputStream.close();
            // Flag 0 equals Base64.DEFAULT, which wraps lines. stringToObject decodes with
            // DEFAULT, so the two functions form a matched pair.
            return new String(Base64.encode(byteArrayOutputStream.toByteArray(), 0));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T extends Serializable> T stringToObject(String itemString, Class<T> clasz) {
        // The decode runs before the try block, so malformed Base64 throws out of this method
        // instead of returning null.
        byte[] data = Base64.decode(itemString.getBytes(), Base64.DEFAULT);
        try {
            // Because of type erasure the cast to T is not checked here, and the clasz argument is
            // not used in the body. A wrong type shows up as a ClassCastException where the caller
            // assigns the result.
            return (T) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveNotSentChatMessage(Context context, ChatSessionEntityKey chatSessionEntityKey, Editable text) {
        // Drafts are stored in the default preferences under the chat session key's toString().
        // The mentions list goes under the same key plus the mentions suffix.
        String mKey = chatSessionEntityKey.toString();
        SharedPreferences sharedPref = getSharedPreferences(context);
        // Null or empty text clears both the draft and its mentions, so retrieving later gives an
        // empty string.
        if (text == null || text.toString().isEmpty()) {
            //We wanna remember that the user has not written anything
            sharedPref.edit().remove(mKey).apply();
            sharedPref.edit().remove(mKey + PREFERENCE_KEY_CHAT_MENTIONS).apply();
        } else {
            sharedPref.edit().putString(mKey, text.toString()).apply();

            // Span positions are held by the Editable, not by the span objects, so start, end and
            // flags are copied into each span before serializing. Without this, restored mentions
            // would have no positions.
            ArrayList<ValtatixMentionEditText.MentionSpan> mentions = new ArrayList<>();
            int textLength = text.length();
            for (ValtatixMentionEditText.MentionSpan span : text.getSpans(0, textLength, ValtatixMentionEditText.MentionSpan.class)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                int flags = text.getSpanFlags(span);
                span.setStart(start);
                span.setEnd(end);
                span.setFlags(flags);
                mentions.add(span);
            }
            // With no mentions, any stored list from an earlier draft is removed, so old spans
            // cannot be applied to new text.
            if (mentions.size() > 0) {
                String mentionsData = objectToString(mentions);
                sharedPref.edit().putString(mKey + PREFERENCE_KEY_CHAT_MENTIONS, mentionsData).apply();
            } else {
                sharedPref.edit().remove(mKey + PREFERENCE_KEY_CHAT_MENTIONS).apply();
            }
        }
    }

    public static SpannableString retrieveNotSentChatMessage(Context context, ChatSessionEntityKey chatSessionEntityKey, String passedText) {
        String mKey = chatSessionEntityKey.toString();
        SharedPreferences sharedPref = getSharedPreferences(context);
        // A null passedText means restore the stored draft. Any non-null value, even an empty one,
        // discards the stored draft and gives an empty string.
        if (passedText == null) {
            ArrayList<ValtatixMentionEditText.MentionSpan> mentions = null;

            String mentionsString = sharedPref.getString(mKey + PREFERENCE_KEY_CHAT_MENTIONS, "");
            if (!mentionsString.equals("")) {
                try {
                    // A stored value that is not an ArrayList throws ClassCastException at this
                    // assignment. The catch drops the bad entry, and the text is restored without
                    // mentions.
                    mentions = stringToObject(mentionsString, ArrayList.class);
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    sharedPref.edit().remove(mKey + PREFERENCE_KEY_CHAT_MENTIONS).apply();
                }
            } else {
                sharedPref.edit().remove(mKey + PREFERENCE_KEY_CHAT_MENTIONS).apply();
            }


            // A missing draft reads as "" and yields an empty SpannableString.
            SpannableString spannableString = new SpannableString(sharedPref.getString(mKey, "")); //TODO: Handle the nullability

            if (mentions != null) {
                for (ValtatixMentionEditText.MentionSpan span : mentions) {
                    // Each span is reattached at the start, end and flags saved by
                    // saveNotSentChatMessage, so those offsets must still fit the stored text.
                    spannableString.setSpan(span, span.getStart(), span.getEnd(), span.getFlags());
                }
            }
            return spannableString;
        } else {
            //We wanna remove the not-sent-message
            sharedPref.edit().remove(mKey).apply();
            // Both the text key and the mentions key are cleared, matching the cleanup done for an
            // empty draft on save.
            sharedPref.edit().remove(mKey + PREFERENCE_KEY_CHAT_MENTIONS).apply();
            return new SpannableString("");
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            // The keyboard is hidden through the focused view's window token. With no focused
            // view, or a null activity, nothing happens.
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static boolean canByPremium() {
        // Reads the purchasable products from the API client's cache only, with no network call. A
        // null or empty list gives false.
        List<PurchasableDTO> purchasables = ValtatixApplication.getAPIClient().getCache().getPurchasableProducts();
        if (purchasables != null && purchasables.size() > 0) {
            for (PurchasableDTO dto : purchasables) {
                // The first PREMIUM_QUOTATION product found is enough to return true.
                if (productIsPremium(dto)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean canBuyPep() {
        List<PurchasableDTO> purchasables = ValtatixApplication.getAPIClient().getCache().getPurchasableProducts();
        if (purchasables != null && purchasables.size() > 0) {
            for (PurchasableDTO dto : purchasables) {
                if (productIsPEP(dto)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean productIsPremium(final PurchasableDTO purchasable) {
        // The null check is covered by the == comparison as well. Only the PREMIUM_QUOTATION type
        // counts as premium.
        return purchasable.getPurchasableType() != null && purchasable.getPurchasableType() == PurchasableType.PREMIUM_QUOTATION;
    }

    public static boolean productIsPEP(PurchasableDTO purchasableDTO) {
        return purchasableDTO.getPurchasableType() != null && purchasableDTO.getPurchasableType() == PurchasableType.PEP;
    }

    public static boolean listsAreIdentical(final List<?> list1, final List<?> list2) {
        //if they are both null return true
        if (list1 == null && list2 == null) {
            return true;
        }
        //if one is null and the other is not return false
        else if ((list1 == null && list2 != null) || (list1 != null && list2 == null)) {
            return false;
        }
        //if the size is different return false
        else if (list1.size() != list2.size()) {
            return false;
        }
        //every item of the first list must be contained in the second
        for (Object item : list1) {
            // Order is ignored and duplicates are not counted separately, so [a, a, b] and [a, b,
            // b] compare as identical because their sizes match and every element of the first
            // appears in the second.
            if (!list2.contains(item)) {
                return false;
            }
        }
        return true;
    }

    public static boolean appIsValtatix(Context context) {
        String packageName = context.getPackageName();
        // True only when the running package name equals this fixed name, ignoring case. A build
        // with another package name gives false.
        if (packageName.equalsIgnoreCase("se.valtatix.android.otg")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOnWifi(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network type is asked about. Being connected through any other network
        // type gives false.
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifi.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean extensionIsMine(ExtensionDTO extensionDTO) {
        // The extension's key ID is compared with the logged-in key's ID using equals.
        return extensionDTO.getKey().getId().equals(ValtatixApplication.getLoggedInKey().getId());
    }

    public static boolean isSonySmartPhone() {
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer string is lowercased before a substring search, so the match ignores
        // case.
        return manufacturer != null && manufacturer.toLowerCase().contains("sony");
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        // Any code other than SUCCESS leads to false, whether or not a dialog is shown.
        if (resultCode != ConnectionResult.SUCCESS) {
            // Resolvable problems open Play Services' own dialog tied to
            // PLAY_SERVICES_RESOLUTION_REQUEST. Unresolvable ones are only logged.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                //TODO: Add some text to user?
                LOG.info("This device failed the isGooglePlayServicesAvailable check");
            }
            // False is returned right away, even while the resolution dialog is still open, so
            // callers learn about a fix only through the activity result.
            return false;
        }
        return true;
    }

    public static boolean isNetworkRoaming(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Roaming counts only when not on Wi-Fi. Roaming while connected to Wi-Fi gives false.
            if (tm.isNetworkRoaming() && !isOnWifi(context)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String trimToNull(final String string) {
        // Only null and the empty string map to null. Whitespace is not trimmed, so "  " is
        // returned as it is.
        return (string == null || string.isEmpty()) ? null : string;
    }

    public static boolean isLandscape(final Context context) {
        // The value comes from a resource boolean, so which configurations count as landscape is
        // set by resource qualifiers. A null context or missing resources gives false.
        return context != null && context.getResources() != null && context.getResources().getBoolean(R.bool.isLandscape);
    }

    public static boolean isTablet(final Context context) {
        return context != null && context.getResources() != null && context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean criteriaMetForAddingSecondPaneFragment(final Activity activity) {
        // Both the landscape and tablet resource flags must be true, and the current layout must
        // contain the second-pane container.
        if (isLandscape(activity) && isTablet(activity)) {
            View container = activity.findViewById(R.id.fragment2_container);
            return container != null;
        } else {
            return false;
        }
    }

    /**
     * This is only for when we HAVE a second pane fragment and we want to replace it, not add one if we don't have one
     */
    public static void showSecondPaneFragment(FragmentActivity activity, String tag, Fragment fragment, String key, boolean clearBackStack) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The back stack name is set on the new transaction before any pops are queued.
        transaction.addToBackStack(tag);
        // clear the back stack first if requested
        if (clearBackStack && !fragmentManager.isStateSaved()) {
            // popBackStack is asynchronous, so the count in the loop condition does not drop
            // during the loop and one pop is queued per existing entry. The pops are queued before
            // the commit below, so they run before the replace.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
        }
        // The replace swaps out whatever occupies the second-pane container, and the fade runs
        // between the old and new fragment.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.fragment2_container, fragment, key);
        // commit() throws once the activity's state is saved, so it falls back to
        // commitAllowingStateLoss, which may lose this change if the activity is restored.
        if (!fragmentManager.isStateSaved()) {
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    public static void removeSecondPaneFragment(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each back stack entry gets one queued pop, and none are queued if state is already
        // saved. The transaction committed below has no operations, so the pops do all the
        // removing.
        if (fragmentManager.getBackStackEntryCount() > 0 && !fragmentManager.isStateSaved()) {
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
        }
        if (!fragmentManager.isStateSaved()) {
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    /***
     * @param maxAllowedFragments if the back stack holds more entries than this value, pop up to this many of them
     */
    public static void addSecondPaneFragment(FragmentActivity activity, String tag, Fragment fragment, String key, int maxAllowedFragments) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is added on top of the second-pane container, not swapped in, so earlier
        // fragments stay under it until popped.
        transaction.addToBackStack(tag);
        // Trimming starts only when the stack holds more than maxAllowedFragments entries and
        // state is not saved.
        if (fragmentManager.getBackStackEntryCount() > maxAllowedFragments && !fragmentManager.isStateSaved()) {
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
                // The loop stops after maxAllowedFragments pops. With 5 entries and a maximum of
                // 2, two pops are queued; with a maximum of 0, the check after the first pop still
                // ends the loop, so one pop is queued.
                if (i + 1 >= maxAllowedFragments) break;
            }
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.add(R.id.fragment2_container, fragment, key);
        if (!fragmentManager.isStateSaved()) {
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    public static void replaceFragment(final FragmentManager fragmentManager, final Fragment fragment, int fragmentContainer, final String tag, final boolean addToBackstack) {
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace takes out every fragment in the given container before adding this one under the
        // given tag.
        fragmentTransaction.replace(fragmentContainer, fragment, tag);
        if (addToBackstack) {
            // Every back stack entry made here gets the same fixed name, so entries cannot be told
            // apart by name when popping.
            fragmentTransaction.addToBackStack("noneedforbackstacktag");
        }
        // Same state check as the second-pane helpers: a plain commit when possible, otherwise a
        // state-loss commit so the call does not throw.
        if (!fragmentManager.isStateSaved()) {
            fragmentTransaction.commit();
        } else {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public static byte[] getBytesFromSerializable(Object obj) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            // Raw Java serialization bytes, without the Base64 step objectToString adds.
            // Serialization failures give null.
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            // Flushing makes sure any buffered serialization data reaches the byte stream before
            // the array is copied out.
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // The close in finally runs on both success and failure. Any exception it throws
                // is ignored, so the value or null already chosen is still returned.
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignore close exception
            }
            try {
                // Closing a ByteArrayOutputStream has no effect, and its bytes have already been
                // copied out.
                bos.close();
            } catch (IOException e) {
                // ignore close exception
            }
        }
    }

}
