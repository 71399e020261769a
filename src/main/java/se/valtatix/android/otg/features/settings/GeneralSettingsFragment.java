/*
 * Builds the general-settings screen: onCreateView inflates the layout, binds the row views
 * through ButterKnife, then calls one setup method per row. Each setup method fills in the row's
 * title, icon and current value, and attaches click or switch listeners. Values are read from and
 * written to ValtatixApplication's user settings under the logged-in key, and some rows show or
 * hide depending on the logged-in extension's server data. Switches that need runtime permissions
 * ask through RxPermissions, and the call-options switch may open the system overlay-permission
 * screen, whose return is handled in onActivityResult. Rows that open deeper screens use a second
 * pane when Utils allows it, and otherwise a new activity or a fragment replacement.
 */
package se.valtatix.android.otg.features.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment;
import se.valtatix.android.otg.shared.utils.PermissionsHelper;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixSwitch;
import se.valtatix.api.internal.dto.ExtensionDTO;

public class GeneralSettingsFragment extends ValtatixSecondPaneFragment {

    public static String FRAGMENT_TAG = "GENERAL_SETTINGS_FRAGMENT";

    private static final Logger LOG = LoggerFactory.getLogger(GeneralSettingsFragment.class.getSimpleName());
    /**
     * Created in onCreateView from the host activity; every permission request on this screen goes
     * through it, so it must exist before any switch listener can fire.
     */
    private RxPermissions rxPermissions;
    /**
     * Request code passed to startActivityForResult for the overlay-permission screen and matched
     * again in onActivityResult.
     */
    private static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 999;
    /**
     * Row views and their separators are injected by ButterKnife.bind in onCreateView and nulled
     * on unbind, so they are only usable between those two points.
     */
    @BindView(R.id.call_method)
    View mCallMethod;
    @BindView(R.id.separator_call_method)
    View mCallMethodSeparator;
    @BindView(R.id.share_location)
    View mShareLocation;
    @BindView(R.id.separator_share_location)
    View mShareLocationSeparator;
    @BindView(R.id.share_calloptions)
    View mShareCalloptions;
    @BindView(R.id.separator_calloptions)
    View mCalloptionsSeparator;

    @BindView(R.id.sound_and_vibration)
    View mSoundAndVibration;
    @BindView(R.id.separator_sound_and_vibration)
    View mSoundAndVibrationSeparator;

    @BindView(R.id.colleagues_and_contacts)
    View mColleaguesAndContacts;

    @BindView(R.id.call_waiting)
    View mCallWaiting;

    @BindView(R.id.separator_colleagues_and_contacts)
    View mColleaguesAndContactsSeparator;


    /**
     * Assigned only when setupCalloptionsQuickmenu finds a traffic-controlled subscription; it is
     * read again by the delayed check in onActivityResult.
     */
    private ValtatixSwitch calloptionsSwitch;

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_general_settings, container, false);
        // Binding must come before any setup method, because every setup method touches the
        // @BindView fields.
        unbinder = ButterKnife.bind(this, view);

        // Built from the activity before the setup methods register listeners that use it.
        rxPermissions = new RxPermissions(getActivity());
        setupCallMethod();
        setupShareLocation();

        // When Utils.appIsValtatix returns false, the call-options row is hidden and the stored
        // call-control buttons flag is written as off.
        if (Utils.appIsValtatix(getActivity())) {
            setupCalloptionsQuickmenu();
        } else {
            hideCallOptionsSetting();
        }
        setupSoundAndVibration();
        setupCallMethod();
        setupColleaguesAndContacts();
        setupCallWaiting();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Shows the stored outgoing-call method and lets the user pick another from a single-choice
     * dialog; after saving it calls itself so the row text and the preselected index are rebuilt
     * from the stored setting.
     */
    private void setupCallMethod() {
        mCallMethod.setVisibility(View.VISIBLE);
        this.mCallMethodSeparator.setVisibility(View.VISIBLE);

        UserSettings.CallMethod selectedCallMethod =
                ValtatixApplication.getUserSettings().getCallMethod(ValtatixApplication.getLoggedInKey());

        final List<UserSettings.CallMethod> callMethods = UserSettings.getCallMethods(ValtatixApplication.getLoggedInKey());
        final String[] items = new String[callMethods.size()];

        // Methods are matched by string resource id, not by object, and index 0 is preselected
        // when nothing matches. Example: ids [a, b, c] with stored method b give selectedItem 1.
        int selectedItem = 0;
        for (int i = 0; i < callMethods.size(); i++) {
            final int method = callMethods.get(i).getStringResourceId();

            items[i] = getString(method);
            if (callMethods.get(i).getStringResourceId() == selectedCallMethod.getStringResourceId()) {
                selectedItem = i;
            }
        }
        final String method = getString(selectedCallMethod.getStringResourceId());
        SettingsFragment.setupSettingRow(mCallMethod, getString(R.string.settings_outgoing_calls_action),
                method, R.drawable.ic_call_made_black_24dp);
        // The lambda needs an effectively final copy of the loop result.
        final int selectedItemFinal = selectedItem;

        mCallMethod.setOnClickListener((v) -> {
            try {
                // The list keeps its own checked state; nothing is saved until OK is pressed, so
                // closing the dialog any other way keeps the old method.
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(items, selectedItemFinal, null)
                        .setPositiveButton(R.string.ok, ((dialog, which) -> {
                            dialog.dismiss();
                            // The checked position indexes the same callMethods list that built
                            // items, so both must stay in the same order.
                            UserSettings.CallMethod selectedCallMethod1 = callMethods.get(((AlertDialog) dialog)
                                    .getListView().getCheckedItemPosition());
                            ValtatixApplication.getUserSettings().setCallMethod(ValtatixApplication.getLoggedInKey(), selectedCallMethod1);
                            // Re-running setup replaces the click listener, so the next dialog
                            // preselects the newly saved method.
                            setupCallMethod();
                        })).create().show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

    }

    /**
     * Shows a row without a value that opens the colleagues and contacts screen.
     */
    private void setupColleaguesAndContacts() {
        this.mColleaguesAndContacts.setVisibility(View.VISIBLE);
        this.mColleaguesAndContactsSeparator.setVisibility(View.VISIBLE);

        SettingsFragment.setupSettingRow(
                mColleaguesAndContacts,
                getString(R.string.settings_colleagues_and_contacts),
                null,
                R.drawable.ic_contacts_white_24dp
        );

        this.mColleaguesAndContacts.setOnClickListener((v) -> {
            // With a second pane available the screen is shown beside the settings list; otherwise
            // a separate activity is started.
            if (Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {
                ColleaguesAndContactsFragment colleaguesAndContactsFragment = new ColleaguesAndContactsFragment();
                Utils.showSecondPaneFragment(
                        getActivity(),
                        "sdfavgvo",
                        colleaguesAndContactsFragment,
                        ColleaguesAndContactsFragment.FRAGMENT_TAG,
                        false);
            } else {
                Intent colleaguesAndContactsIntent = new Intent(getActivity(), ColleaguesAndContactsActivity.class);
                startActivity(colleaguesAndContactsIntent);
            }
        });
    }

    private void setupCallWaiting() {

        ExtensionDTO extensionDTO = ValtatixApplication.getLoggedInExtension();
        // The row appears only when the logged-in extension has a mobile extension with a non-null
        // call-waiting value; a null anywhere in that chain hides the row and skips listener
        // setup.
        if (extensionDTO == null || extensionDTO.getMobileExtension() == null || extensionDTO.getMobileExtension().getCallWaiting() == null) {
            this.mCallWaiting.setVisibility(View.GONE);
            return;
        }

        this.mCallWaiting.setVisibility(View.VISIBLE);

        SettingsFragment.setupSettingRow(
                mCallWaiting,
                getString(R.string.settings_call_waiting),
                null,
                R.drawable.ic_settings_phone_black_24dp
        );

        this.mCallWaiting.setOnClickListener((v) -> {
            // A new fragment instance is created on each tap.
            CallWaitingFragment callWaitingFragment = CallWaitingFragment.newInstance();
            if (Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {
                Utils.showSecondPaneFragment(
                        getActivity(),
                        "callwaitingbacktag",
                        callWaitingFragment,
                        CallWaitingFragment.FRAGMENT_TAG,
                        false);
            } else {
                // Without a second pane, the call-waiting fragment replaces the content of
                // fragment_container_root_view.
                Utils.replaceFragment(
                        getActivity().getSupportFragmentManager(),
                        callWaitingFragment,
                        R.id.fragment_container_root_view,
                        CallWaitingFragment.FRAGMENT_TAG,
                        true
                );
            }
        });
    }


    /**
     * Sends the show-location flag to the server, then broadcasts a local startPositioning intent
     * whose boolean extra equals updateAntennas, so receivers in the app learn the chosen state.
     */
    private void executeLocationUpdates(boolean updateAntennas) {
        ValtatixApplication.getAPIClient().updateShowLocation(updateAntennas)
                .subscribeOn(Schedulers.io())
                .subscribe(dateTimeDTO -> {
                    // Skips the broadcast when the fragment is no longer attached by the time the
                    // response arrives.
                    if (getActivity() != null) {
                        Intent intent = new Intent("startPositioning");
                        if (updateAntennas) {
                            intent.putExtra("startPositioningExtra", true);
                        } else {
                            intent.putExtra("startPositioningExtra", false);
                        }
                        // The application context is used, so sending does not depend on the
                        // fragment's activity.
                        LocalBroadcastManager.getInstance(ValtatixApplication.getAppContext()).sendBroadcast(intent);
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(Throwable throwable) throws Exception {
                        SubscriberErrorHandler.handleThrowable(getContext(), LOG, throwable);
                    }
                });
    }

    private void setupShareLocation() {
        this.mShareLocation.setVisibility(View.VISIBLE);
        this.mShareLocationSeparator.setVisibility(View.VISIBLE);
        // A null server flag counts as off. A missing logged-in extension also counts as off.
        ExtensionDTO loggedInExtension = ValtatixApplication.getLoggedInExtension();
        boolean enableLocation = loggedInExtension != null && loggedInExtension.getShowPosition() != null ?
                loggedInExtension.getShowPosition() : false;
        final ValtatixSwitch locationSwitch = mShareLocation.findViewById(R.id.share_location_value);
        // Set before the listener is attached, so this initial state does not trigger a server
        // update.
        locationSwitch.setCheckedSilent(enableLocation);

        locationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Turning the switch on asks for fine location first, and the server is told to show
            // the position only if that permission is granted.
            if (isChecked) {
                rxPermissions.request(android.Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(isGranted -> {
                            if (isGranted) {
                                executeLocationUpdates(true);
                            } else {
                                // On denial the server flag is sent as off and the switch is reset
                                // to off.
                                executeLocationUpdates(false);
                                locationSwitch.setCheckedSilent(false);
                            }
                        });
            } else {
                // Turning the switch off also clears the local share-location user setting; the on
                // path never writes that local setting.
                executeLocationUpdates(false);
                ValtatixApplication.getUserSettings().setShareLocation(ValtatixApplication.getLoggedInKey(), false);
            }
        });

        ((TextView) mShareLocation.findViewById(R.id.share_location_title))
                .setText(getString(R.string.settings_positioning_summary));
        ((ImageView) mShareLocation.findViewById(R.id.share_location_option_image))
                .setImageResource(R.drawable.ic_pin_drop_white_24dp);
    }

    private void setupCalloptionsQuickmenu() {
        ExtensionDTO extensionDTO = ValtatixApplication.getLoggedInExtension();
        // The row is offered only when the subscription reports trafficControlled as true; a null
        // value is treated like false.
        if (extensionDTO != null && extensionDTO.getMobileSubscription() != null &&
                extensionDTO.getMobileSubscription().getTrafficControlled() != null &&
                extensionDTO.getMobileSubscription().getTrafficControlled()) {
            mShareCalloptions.setVisibility(View.VISIBLE);
            mCalloptionsSeparator.setVisibility(View.VISIBLE);
            // The initial switch state comes from PermissionsHelper, not from the stored setting.
            boolean isPermissionsGranted = PermissionsHelper.hasActivatedQuickmenu(getActivity());
            calloptionsSwitch = mShareCalloptions.findViewById(R.id.share_calloptions_value);
            calloptionsSwitch.setCheckedSilent(isPermissionsGranted);
            calloptionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The feature is enabled only when both READ_PHONE_STATE and the overlay
                        // permission are held, checked in that order.
                        rxPermissions.request(android.Manifest.permission.READ_PHONE_STATE)
                                .subscribe(isGranted ->
                                {
                                    // Checks the permission directly instead of using isGranted,
                                    // so the outcome follows the actual granted state.
                                    if (PermissionsHelper.isPermissionGranted(getActivity(), android.Manifest.permission.READ_PHONE_STATE)) {
                                        if (PermissionsHelper.checkifHasOverlayPermission(getActivity())) {
                                            ValtatixApplication.getUserSettings().setCallControlButtonsEnabled(ValtatixApplication.getLoggedInKey(), true);
                                            calloptionsSwitch.setCheckedSilent(true);
                                        } else {
                                            // Without overlay permission the system screen is
                                            // opened and the final state is set in
                                            // onActivityResult; until then the switch stays as the
                                            // user left it.
                                            requestOverlayPermission();
                                            StatisticsHelper.logCallWidgetActivated();
                                        }
                                    } else {
                                        // A denied phone-state permission turns the feature off
                                        // and resets the switch.
                                        ValtatixApplication.getUserSettings().setCallControlButtonsEnabled(ValtatixApplication.getLoggedInKey(), false);
                                        calloptionsSwitch.setCheckedSilent(false);
                                        StatisticsHelper.logCallWidgetInactivated();

                                    }
                                });
                    } else {
                        ValtatixApplication.getUserSettings().setCallControlButtonsEnabled(ValtatixApplication.getLoggedInKey(), false);
                        calloptionsSwitch.setCheckedSilent(false);
                        StatisticsHelper.logCallWidgetInactivated();

                    }
                }
            });
            ((TextView) mShareCalloptions.findViewById(R.id.share_calloptions_title))
                    .setText(getString(R.string.calloptionsview_settings_description));
            ((ImageView) mShareCalloptions.findViewById(R.id.share_calloption_image))
                    .setImageResource(R.drawable.ic_flow_symbol_white);
        } else {
            // With no logged-in extension, the row keeps its layout visibility and the stored flag
            // is left untouched; with an extension that lacks traffic control, the row is hidden
            // and the flag is turned off.
            if (extensionDTO != null) {
                hideCallOptionsSetting();
            }
        }
    }

    /**
     * Opens the system screen for this package's overlay permission, with the result returned to
     * onActivityResult. When the permission is already held, or the API level is below M, the
     * call-control buttons flag is enabled at once.
     */
    private void requestOverlayPermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(i, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            } else {
                ValtatixApplication.getUserSettings().setCallControlButtonsEnabled(ValtatixApplication.getLoggedInKey(), true);
            }
        } else {
            ValtatixApplication.getUserSettings().setCallControlButtonsEnabled(ValtatixApplication.getLoggedInKey(), true);
        }
    }

    /**
     * Hides the row and separator and stores the call-control buttons flag as off, so the feature
     * does not stay enabled behind a hidden switch.
     */
    private void hideCallOptionsSetting() {
        mShareCalloptions.setVisibility(View.GONE);
        mCalloptionsSeparator.setVisibility(View.GONE);
        ValtatixApplication.getUserSettings().setCallControlButtonsEnabled(ValtatixApplication.getLoggedInKey(), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay-permission request code is handled; other codes are neither handled
        // here nor passed to super.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Re-check the overlay permission after a short delay
                Handler handler = new Handler();
                // The check runs 400 ms later through a Handler on the current thread; afterwards
                // the switch and the stored flag both match the overlay state.
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (PermissionsHelper.checkifHasOverlayPermission(getActivity())) {
                                    calloptionsSwitch.setCheckedSilent(true);
                                    ValtatixApplication.getUserSettings().setCallControlButtonsEnabled(ValtatixApplication.getLoggedInKey(), true);
                                } else {
                                    calloptionsSwitch.setCheckedSilent(false);
                                    ValtatixApplication.getUserSettings().setCallControlButtonsEnabled(ValtatixApplication.getLoggedInKey(), false);
                                }
                            }
                        }, 400);

            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        SubscriberErrorHandler.okRequest(getActivity());
    }

    private void setupSoundAndVibration() {
        this.mSoundAndVibration.setVisibility(View.VISIBLE);
        this.mSoundAndVibrationSeparator.setVisibility(View.VISIBLE);

        ((TextView) mSoundAndVibration.findViewById(R.id.sound_and_vibration_title))
                .setText(getString(R.string.settings_notification_alert));
        ((ImageView) mSoundAndVibration.findViewById(R.id.sound_and_vibration_option_image))
                .setImageResource(R.drawable.ic_volume_up_black_24dp);

        // Below Android O the app keeps its own sound-and-vibration flag behind a switch; from O
        // on the switch is hidden, and tapping the row opens the system notification settings for
        // this app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            boolean enableLocation = ValtatixApplication.getUserSettings()
                    .getSoundAndVibration(ValtatixApplication.getLoggedInKey());
            ValtatixSwitch ts = ((ValtatixSwitch) mSoundAndVibration.findViewById(R.id.sound_and_vibration_value));
            ts.setCheckedSilent(enableLocation);
            // Each toggle is stored immediately under the logged-in key.
            ts.setOnCheckedChangeListener((c, b) ->
                    ValtatixApplication.getUserSettings().setSoundAndVibration(ValtatixApplication.getLoggedInKey(), b));
        } else {
            mSoundAndVibration.findViewById(R.id.sound_and_vibration_value).setVisibility(View.GONE);
            mSoundAndVibration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNotificationSettings();
                }
            });
        }
    }

    /**
     * Reached only from the O-and-later branch, where the package extra makes the intent open this
     * app's notification page.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void startNotificationSettings() {
        Intent i;
        i = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        i.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
        startActivity(i);
    }

}
