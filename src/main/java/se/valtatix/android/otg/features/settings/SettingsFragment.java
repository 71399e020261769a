/*
 * Builds the main settings screen: it inflates the layout, binds its views with ButterKnife, then
 * shows, hides and wires each row according to three customer flags read from the API client's
 * cached customer. A tapped row opens a full-screen activity in portrait or a second-pane fragment
 * in landscape, and web-based settings load a URL made of BASE_WEBAPP_SETTINGS_URL, the logged-in
 * key and a path. Remote data (PBX license, mobile subscription, VoIP usage, cloud partner banner)
 * arrives through RxJava, subscribed on the io scheduler and observed on the main thread. Each
 * request's Disposable is kept in a field so the previous one can be removed before a new one
 * starts. setSelection and clearSelection keep the highlighted row in step with the open pane.
 */
package se.valtatix.android.otg.features.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.contact.ContactCardActivity;
import se.valtatix.android.otg.features.contact.ContactCardFragment;
import se.valtatix.android.otg.features.mobiledata.MobileDataActivity;
import se.valtatix.android.otg.features.mobiledata.MobileDataFragment;
import se.valtatix.android.otg.features.purchase.FlowFreeUpgradeActivity;
import se.valtatix.android.otg.features.purchase.LicenseInfoActivity;
import se.valtatix.android.otg.features.purchase.LicenseInfoFragment;
import se.valtatix.android.otg.features.settings.pep.CalloutMinutesActivity;
import se.valtatix.android.otg.module.cloudpartner.CloudPartnerImageHelper;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;
import se.valtatix.android.otg.shared.utils.AnalyticsHelper;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.CustomerUtils;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ConsumableVoipUsageDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.MobileSubscriptionDTO;
import se.valtatix.api.internal.dto.PbxLicenseProductDTO;
import se.valtatix.api.internal.dto.RetailerDTO;
import se.valtatix.api.internal.util.RequestConfig;
import se.valtatix.api.internal.util.RetailerImageType;

public class SettingsFragment extends MainActivityFragment {
    /**
     * Read once from the system property, with a fallback; because BASE_WEBAPP_SETTINGS_URL is
     * computed from it at class initialisation, assigning BASE_WEBAPP later does not change the
     * settings URL.
     */
    public static String BASE_WEBAPP = System.getProperty("valtatix.api.base", "https://settings-app.example");
    public static String BASE_WEBAPP_SETTINGS_URL = BASE_WEBAPP + "/embed/android/settings/";

    public static String FRAGMENT_TAG="SETTINGS_FRAGMENT";
    private final Logger LOG = LoggerFactory.getLogger(SettingsFragment.class);

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView; the bound view fields
     * below are usable only between those two calls.
     */
    private Unbinder unbinder;

    @BindView(R.id.profile_holder)
    View mProfileHolderView;
    @BindView(R.id.user_info)
    View mUserInfoView;
    @BindView(R.id.licence_holder)
    View mLicenseView;
    @BindView(R.id.general_holder)
    View mGeneralView;
    @BindView(R.id.mobile_data_holder)
    View mMobileDataView;
    @BindView(R.id.callout_minutes_holder)
    View mCalloutMinutesView;
    @BindView(R.id.about)
    View mAbout;
    @BindView(R.id.upgrade_holder)
    View mUpgradeView;

    /**
     * These two separators are toggled in onCreateView from the flow flags, not by any row setup
     * method.
     */
    @BindView(R.id.profile_settings_spacer1)
    View mProfileSettingsSeparator;
    @BindView(R.id.profile_settings_spacer2)
    View mProfileSettingsCanSeparator;

    @BindView(R.id.queuelogin)
    View mQueueLogin;
    @BindView(R.id.workhours)
    View mWorkHours;
    @BindView(R.id.profiles)
    View mProfiles;
    @BindView(R.id.incomingcalls)
    View mIncomingCalls;
    @BindView(R.id.callerid)
    View mCallerId;
    @BindView(R.id.callrecording)
    View mCallRecording;
    @BindView(R.id.voicemail)
    View mVoicemail;
    @BindView(R.id.notifications)
    View mNotifications;

    @BindView(R.id.separator_queuelogin)
    View mSeparatorQueueLogin;
    @BindView(R.id.separator_workhours)
    View mSeparatorWorkHours;
    @BindView(R.id.separator_profiles)
    View mSeparatorProfiles;
    @BindView(R.id.separator_incoming_calls)
    View mSeparatorIncomingCalls;
    @BindView(R.id.separator_callrecording)
    View mSeparatorCallRecording;
    @BindView(R.id.separator_callerid)
    View mSeparatorCallerId;
    @BindView(R.id.separator_voicemail)
    View mSeparatorVoicemail;
    @BindView(R.id.separator_notifications)
    View mSeparatorNotifications;


    @BindView(R.id.license_separator)
    View mLicenseSeparator;
    @BindView(R.id.general_separator)
    View mGeneralSeparator;
    @BindView(R.id.separator_mobile_data)
    View mSeparatorMobileData;
    @BindView(R.id.separator_about)
    View mSeparatorAbout;
    @BindView(R.id.separator_callout_minutes)
    View mSeparatorCalloutMinutes;
    @BindView(R.id.upgrade_separator)
    View mUpgradeSeparator;
    @BindView(R.id.root_view)
    View mRootView;
    @BindView(R.id.spacer)
    View mSpacer;

    @BindView(R.id.cloudpartner_imageview_container)
    LinearLayout cloudPartnerImageviewContainer;

    @BindView(R.id.cloudpartner_imageview)
    ImageView cloudPartnerImageview;

    /**
     * Each Disposable is kept so the same request can be removed before it is started again, which
     * stops an older response from updating the view after a newer one.
     */
    private Disposable fetchCloudPartnerImageSub;
    private Disposable cloudPartnerImageFromCacheSub;

    /**
     * Unlike the others, this one is not passed to handleSubscription; unsubscribePBXLicense
     * disposes it in onPause and before each new license request.
     */
    private Disposable mPbxLicenseSubscription;
    private Disposable mMobileSubscription;
    private Disposable mFullExtensionSubscription;
    private Disposable mVoipUsageSubscription;

    /**
     * These defaults only matter until onCreateView overwrites all three from the cached customer,
     * before any setup method that reads them runs.
     */
    private boolean isFlow=true;
    private boolean isFlowPremium=false;
    private boolean isFlowFree=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating and binding must come before every setup call, because each of those methods
        // writes to bound view fields.
        View rootView = inflater.inflate(R.layout.fragment_settings_main_layout, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        if (valtatixMainToolbar!=null) valtatixMainToolbar.setElementsByFragmentType(MainActivityFragment.FragmentType.SETTINGS);
        setupContactCard();
        setupLogoutButton();
        setupGeneral();
        setupMobileData();
        setupAbout();
        // The flags are read after the contact card, logout, general, mobile data and about rows
        // are set up, since those do not depend on them, and before the rows that do.
        isFlow = CustomerUtils.isFlow(ValtatixApplication.getAPIClient().getCache().getCustomer());
        isFlowFree = CustomerUtils.isFlowFree(ValtatixApplication.getAPIClient().getCache().getCustomer());

        isFlowPremium = CustomerUtils.isFlowPremium(ValtatixApplication.getAPIClient().getCache().getCustomer());
        // Worked case: a flow customer that is not premium gets the second separator shown and the
        // first hidden; a premium customer then gets both shown, whatever isFlow was. With neither
        // flag set, both separators keep their layout visibility.
        if (isFlow) {
            mProfileSettingsCanSeparator.setVisibility(View.VISIBLE);
            mProfileSettingsSeparator.setVisibility(View.GONE);
        }
        if (isFlowPremium) {
            mProfileSettingsCanSeparator.setVisibility(View.VISIBLE);
            mProfileSettingsSeparator.setVisibility(View.VISIBLE);
        }
        setupVoicemail();
        setupCallRecording();
        setupIncomingCalls();
        setupNotifications();
        setupProfiles();
        setupWorkHours();
        setupCallerId();
        setupQueueLogin();
        // Passing true shows the cached license at once if one exists; onStart calls this again
        // with false so that a fresh copy replaces it from the network.
        updatePbxLicense(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner is loaded here rather than in onCreateView, so the bound image views are in
        // place before the first cached bitmap can arrive.
        setCloudPartnerImageFromCache();
    }

    /**
     * Shows the cloud partner banner image from the cache, if there is one,
     * and then fetches a fresh copy of it.
     */
    private void setCloudPartnerImageFromCache() {
        // The cached customer is dereferenced without a check, so it must be non-null here; a null
        // retailer skips both the cache read and the network fetch.
        final RetailerDTO retailer = ValtatixApplication.getAPIClient().getCache().getCustomer().getRetailer();
        if (retailer != null) {
            // The helper emits into this emitter itself, so the Maybe can end with a bitmap, with
            // no value, or with an error, depending on the cache.
            Maybe<Bitmap> maybeCloudBitmap = Maybe.create(emitter -> CloudPartnerImageHelper.getCloudPartnerImageFromCache(
                    emitter,
                    getContext(),
                    RetailerImageType.MOBILE_SETTINGS,
                    retailer.getKey()));

            // Any earlier cache read is removed first, so only the newest subscription can write
            // to the banner.
            removeSubscription(cloudPartnerImageFromCacheSub);
            cloudPartnerImageFromCacheSub = maybeCloudBitmap
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> {
                        if (result != null) {
                            cloudPartnerImageviewContainer.setVisibility(View.VISIBLE);
                            cloudPartnerImageview.setImageBitmap((Bitmap) result);
                        }
                        fetchCloudPartnerImage();
                    }, throwable -> {
                        fetchCloudPartnerImage();
                    }, () -> {
                        fetchCloudPartnerImage();
                    });
            handleSubscription(cloudPartnerImageFromCacheSub);
        }
    }

    private void fetchCloudPartnerImage() {
        final RetailerDTO retailer = ValtatixApplication.getAPIClient().getCache().getCustomer().getRetailer();
        if (retailer != null) {
            // The Maybe is raw, so the result arrives as Object and is cast to Bitmap below; a
            // null return from the callable ends the Maybe empty, and since no completion handler
            // is given, the banner is then left as it was.
            Maybe maybeCloudBitmap = Maybe.fromCallable(() -> {
                return CloudPartnerImageHelper.fetchCloudPartnerImage(getContext(), RetailerImageType.MOBILE_SETTINGS, retailer.getKey());
            });

            removeSubscription(fetchCloudPartnerImageSub);
            fetchCloudPartnerImageSub = maybeCloudBitmap
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> {
                        if (result != null) {
                            cloudPartnerImageviewContainer.setVisibility(View.VISIBLE);
                            cloudPartnerImageview.setImageBitmap((Bitmap) result);
                        }
                    }, throwable -> {
                        // A failed fetch is only logged at trace level, so any bitmap already
                        // shown from the cache stays on screen.
                        LOG.trace("Failed loading cloudpartner bitmap fetch", throwable);
                    });
            handleSubscription(fetchCloudPartnerImageSub);
        }
    }

    /**
     * Portrait starts WebAppSettings with the URL under the "URL" extra, while landscape shows it
     * in the second pane. The tag is used only for row highlighting, and any other orientation
     * value does nothing.
     */
    private void startWebapp(String tag,String url) {
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                Intent intentCallerid = new Intent(getActivity(), WebAppSettings.class);
                intentCallerid.putExtra("URL",url);
                startActivity(intentCallerid);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                changeToWebAppSettings(tag,url);
                break;
        }
    }

    /**
     * Called when the web-app pane reports it is finished. It removes that pane if the manager
     * still holds it, and in either case it then requests the full extension again.
     */
    private void removeFragmentByTag(String tag) {
        FragmentManager fm = getFragmentManager();
        final Fragment fragmentByTag = fm.findFragmentByTag(tag);
        if (fragmentByTag != null) {
            fm.beginTransaction().remove(fragmentByTag).commit();
        }
        getFullExtension();
    }

    private void getFullExtension() {
        removeSubscription(mFullExtensionSubscription);
        // Requests the logged-in extension with ALL, CONTACT and SETTINGS. The success handler
        // discards the result and only errors are handled, so any effect of the refreshed data
        // depends on getExtension itself.
        handleSubscription(mFullExtensionSubscription = ValtatixApplication.getAPIClient().getExtension(new RequestConfig(RequestConfig.RequestParam.ALL,RequestConfig.RequestParam.CONTACT,RequestConfig.RequestParam.SETTINGS),ValtatixApplication.getLoggedInKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                }, e -> SubscriberErrorHandler.handleThrowable(ValtatixApplication.getAppContext(), LOG, e)));

    }


    private void setupVoicemail() {
        // The row needs a premium customer and a non-null voice message setting on the logged-in
        // extension, which must itself be non-null here.
        if (isFlowPremium && ValtatixApplication.getLoggedInExtension().getVoiceMessages()!=null) {
            mVoicemail.setVisibility(View.VISIBLE);
            setupSettingRow(mVoicemail, getString(R.string.setting_title_voicemail), null, R.drawable.ic_voicemail_white_24dp);
            mSeparatorVoicemail.setVisibility(View.VISIBLE);

            mVoicemail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag "voicemail" is what setSelection matches, case-insensitively, to
                    // highlight this row while its pane is open in landscape.
                    startWebapp("voicemail",BASE_WEBAPP_SETTINGS_URL+ ValtatixApplication.getLoggedInKey().getKey()+"/voicemail");
                }
            });
        } else {
            mVoicemail.setVisibility(View.GONE);
            mSeparatorVoicemail.setVisibility(View.GONE);
        }
    }
    private void setupNotifications() {
        // Notifications are shown to every flow customer, premium or not; its web path ends in
        // /notifications/mobile rather than a single segment.
        if (isFlow) {
            mNotifications.setVisibility(View.VISIBLE);
            setupSettingRow(mNotifications, getString(R.string.setting_title_notifications), null, R.drawable.ic_notifications_white_24dp);
            mSeparatorNotifications.setVisibility(View.VISIBLE);

            mNotifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startWebapp("notifications",BASE_WEBAPP_SETTINGS_URL+ ValtatixApplication.getLoggedInKey().getKey()+"/notifications/mobile");
                }
            });
        } else {
            mNotifications.setVisibility(View.GONE);
            mSeparatorNotifications.setVisibility(View.GONE);
        }
    }




    private void setupCallerId() {
        // The test is the negation of flow-free, so caller ID is also shown for customers that are
        // not flow at all.
        if (!isFlowFree) {
            mCallerId.setVisibility(View.VISIBLE);
            setupSettingRow(mCallerId, getString(R.string.setting_title_callerid), null, R.drawable.ic_call_made_black_24dp);
            mSeparatorCallerId.setVisibility(View.VISIBLE);

            mCallerId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startWebapp("callerid",BASE_WEBAPP_SETTINGS_URL+ ValtatixApplication.getLoggedInKey().getKey()+"/callerid");
                }
            });
        } else {
            mCallerId.setVisibility(View.GONE);
            mSeparatorCallerId.setVisibility(View.GONE);
        }
    }

    private void setupIncomingCalls() {
        // The row is hidden first and shown only for premium customers. In the non-premium branch
        // only the separator needs hiding.
        mIncomingCalls.setVisibility(View.GONE);
        if (isFlowPremium) {
            mIncomingCalls.setVisibility(View.VISIBLE);

            setupSettingRow(mIncomingCalls, getString(R.string.setting_title_incoming_calls), null, R.drawable.ic_call_received_black_24dp);
            mSeparatorIncomingCalls.setVisibility(View.VISIBLE);

            mIncomingCalls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startWebapp("incoming",BASE_WEBAPP_SETTINGS_URL+ ValtatixApplication.getLoggedInKey().getKey()+"/incoming");
                }
            });
        } else {
            mSeparatorIncomingCalls.setVisibility(View.GONE);
        }
    }

    private void setupCallRecording() {
        // Same pattern as incoming calls: hidden by default, shown with its separator only for
        // premium customers, and opened at the calls/recording path.
        mCallRecording.setVisibility(View.GONE);
        if (isFlowPremium) {
            mCallRecording.setVisibility(View.VISIBLE);
            setupSettingRow(mCallRecording, getString(R.string.setting_title_recorded_calls), null, R.drawable.ic_valtatix_recorded_calls_black_24);
            mSeparatorCallRecording.setVisibility(View.VISIBLE);

            mCallRecording.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startWebapp("recording",BASE_WEBAPP_SETTINGS_URL+ ValtatixApplication.getLoggedInKey().getKey()+"/calls/recording");
                }
            });
        } else {
            mSeparatorCallRecording.setVisibility(View.GONE);
        }
    }

    private void setupProfiles() {
        // The tag "profiles" has no branch in setSelection, so opening this row in landscape
        // clears every highlight and highlights nothing.
        if (isFlowPremium) {
            mProfiles.setVisibility(View.VISIBLE);
            setupSettingRow(mProfiles, getString(R.string.setting_title_profiles), null, R.drawable.ic_tonality_white_24dp);
            mSeparatorProfiles.setVisibility(View.VISIBLE);

            mProfiles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startWebapp("profiles",BASE_WEBAPP_SETTINGS_URL+ ValtatixApplication.getLoggedInKey().getKey()+"/profiles");
                }
            });
        } else {
            mProfiles.setVisibility(View.GONE);
            mSeparatorProfiles.setVisibility(View.GONE);
        }
    }

    private void setupWorkHours() {
        // The web page for this row is "calendar", and that is also the tag setSelection matches
        // to highlight mWorkHours.
        if (isFlowPremium) {
            mWorkHours.setVisibility(View.VISIBLE);
            setupSettingRow(mWorkHours, getString(R.string.setting_title_work_hours), null, R.drawable.ic_today_white_24dp);
            mSeparatorWorkHours.setVisibility(View.VISIBLE);

            mWorkHours.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startWebapp("calendar",BASE_WEBAPP_SETTINGS_URL+ ValtatixApplication.getLoggedInKey().getKey()+"/calendar");
                }
            });
        } else {
            mWorkHours.setVisibility(View.GONE);
            mSeparatorWorkHours.setVisibility(View.GONE);
        }
    }

    private void setupQueueLogin() {
        // Queue login is gated on isFlow alone, like notifications, so flow-free and flow-premium
        // customers both see it.
        if (isFlow) {
            mQueueLogin.setVisibility(View.VISIBLE);
            setupSettingRow(mQueueLogin, getString(R.string.setting_title_queue_login), null, R.drawable.ic_people_black_24dp);
            mSeparatorQueueLogin.setVisibility(View.VISIBLE);

            mQueueLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startWebapp("queuelogin",BASE_WEBAPP_SETTINGS_URL+ ValtatixApplication.getLoggedInKey().getKey()+"/queuelogin");
                }
            });
        } else {
            mQueueLogin.setVisibility(View.GONE);
            mSeparatorQueueLogin.setVisibility(View.GONE);
        }
    }

    private void setupContactCard() {
        // A missing logged-in extension still renders the card: a null contact is passed to the
        // avatar and title helpers, and only the click listeners are skipped.
        final ExtensionDTO extension = ValtatixApplication.getLoggedInExtension();
        final ContactDTO contact = extension != null ? extension.getContact() : null;

        // The blurred avatar is submitted with the backdrop view taken from the root, and the oval
        // avatar is loaded straight into the user_avatar image.
        GlideHelper.getBlurredAvatar(requireContext(), getRequestManager(), contact, null, mRootView.findViewById(R.id.backdrop)).submit();

        GlideHelper.getOvalAvatar(requireContext(), getRequestManager(), contact, null)
                .into((ImageView) mUserInfoView.findViewById(R.id.user_avatar));
        ((TextView) mUserInfoView.findViewById(R.id.user_title)).setText(ContactHelper.getContactTitleFromContact(contact, false));

        // Fills the presence icon and profile text from the extension's busy-lamp state. Like the
        // avatars, this runs again whenever updateSetting is called.
        ValtatixListHelper.updateBLF((extension),(ImageView) mProfileHolderView.findViewById(R.id.presence_icon),((TextView) mProfileHolderView.findViewById(R.id.profile_text)));

        // Listeners are attached only with an extension and an attached activity. A repeat call
        // through updateSetting replaces the earlier listeners instead of adding to them.
        if(extension != null && getActivity() != null) {
            mProfileHolderView.setOnClickListener(view -> {
                openProfileActivity(extension);
            });

            mUserInfoView.setOnClickListener(v -> {
                // When no second pane can be added, the contact card opens as an activity.
                // Otherwise it opens as a fragment in the second pane, and both forms carry the
                // extension under the same "DATA" key.
                if (!Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {
                    Intent intent = new Intent(getActivity(), ContactCardActivity.class);
                    intent.putExtra("DATA", extension);
                    startActivity(intent);
                } else {
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("DATA", extension);
                    ContactCardFragment contactCardFragment = new ContactCardFragment();
                    contactCardFragment.setArguments(bundle1);
                    Utils.showSecondPaneFragment(getActivity(), "contactcardfromsettingsfragment", contactCardFragment, ContactCardFragment.FRAGMENT_TAG, true);
                }
            });
        }
    }

    private void openProfileActivity(ExtensionDTO extension) {
        valtatixMainToolbar.openProfileActivity(extension);
    }

    /**
     * Static and public, so any row view can be filled with it; the row must contain option_image
     * and title views, and the value view is optional.
     */
    public static void setupSettingRow(View view, String title, String value, int imgResource) {
        ImageView v = (ImageView) view.findViewById(R.id.option_image);
        if (imgResource == 0) {  // zero means the row has no image
            v.setVisibility(View.GONE);
        } else {
            v.setImageResource(imgResource);
            v.setVisibility(View.VISIBLE);
        }
        ((TextView) view.findViewById(R.id.title)).setText(title);
        TextView valueTextView = (TextView) view.findViewById(R.id.value);
        // A null value hides the value view, but a non-null value only sets its text. A row once
        // hidden this way stays hidden until something makes it visible again.
        if (valueTextView != null) {
            if (value == null)
                valueTextView.setVisibility(View.GONE);
            else
                valueTextView.setText(value);
        }
    }

    /**
     * Maps a tag to a new pane fragment. An unknown tag returns before setSelection, so the
     * current highlight and pane are left untouched.
     */
    public void changeToContentFragment(String fragmentTag) {
        Fragment fragment=null;

        if(fragmentTag.equals(GeneralSettingsFragment.FRAGMENT_TAG)) {
            fragment = new GeneralSettingsFragment();
        } else if(fragmentTag.equals(AboutFragment.FRAGMENT_TAG)) {
            fragment = new AboutFragment();
        } else if(fragmentTag.equals(LicenseInfoFragment.FRAGMENT_TAG)) {
            fragment = new LicenseInfoFragment();
        } else if(fragmentTag.equals("MOBILE_DATA_FRAGMENT")) {
            // The mobile data pane gets the logged-in extension under "MOBILEDATA", the same key
            // the portrait MobileDataActivity intent uses.
            fragment = new MobileDataFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("MOBILEDATA", ValtatixApplication.getLoggedInExtension());
            fragment.setArguments(bundle);
        } else {
            return;
        }
        setSelection(fragmentTag);
        Utils.showSecondPaneFragment(getActivity(), "erthg",fragment, fragmentTag, true);

    }

    public void changeToWebAppSettings(String tag,String url) {
        // The URL travels in the arguments, while the finish listener is set on the instance. On
        // finish, removeFragmentByTag drops the pane and refetches the extension.
        Fragment fragment = new WebAppFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        fragment.setArguments(bundle);

        ((WebAppFragment)fragment).setListener(new WebAppFragment.WebappFragmentListener() {
            @Override
            public void onWebappSettingsFinish() {
                removeFragmentByTag(WebAppFragment.FRAGMENT_TAG);
            }
        });
        // Every web-app pane is shown under WebAppFragment.FRAGMENT_TAG, and only the row tag
        // passed here tells them apart for highlighting.
        setSelection(tag);
        Utils.showSecondPaneFragment(getActivity(),"sdfavgvwebapp", fragment, WebAppFragment.FRAGMENT_TAG, true);
    }
    public void setSelection(String tag) {
        // Clearing first keeps at most one row highlighted.
        clearSelection();
        // The first four branches compare by reference with ==, so they match only when the caller
        // passes the same String instance, as the constants and literals used in this class do;
        // the remaining tags are compared case-insensitively.
        if (tag == GeneralSettingsFragment.FRAGMENT_TAG) {
            mGeneralView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.item_selection_color, null));
        } else if (tag == AboutFragment.FRAGMENT_TAG) {
            mAbout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.item_selection_color, null));
        } else if (tag == LicenseInfoFragment.FRAGMENT_TAG) {
            mLicenseView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.item_selection_color, null));
        } else if (tag == "MOBILE_DATA_FRAGMENT") {
            mMobileDataView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.item_selection_color, null));
        } else if (tag.equalsIgnoreCase("calendar")) {
            mWorkHours.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.item_selection_color, null));
        } else if (tag.equalsIgnoreCase("voicemail")) {
            mVoicemail.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.item_selection_color, null));
        } else if (tag.equalsIgnoreCase("queuelogin")) {
            mQueueLogin.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.item_selection_color, null));
        } else if (tag.equalsIgnoreCase("notifications")) {
            mNotifications.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.item_selection_color, null));
        } else if (tag.equalsIgnoreCase("incoming")) {
            mIncomingCalls.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.item_selection_color, null));
        } else if (tag.equalsIgnoreCase("recording")) {
            mCallRecording.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.item_selection_color, null));
        } else if (tag.equalsIgnoreCase("callerid")) {
            mCallerId.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.item_selection_color, null));
        }
    }

    public void clearSelection() {
        // Resets every row to the click selector, including the upgrade and callout minutes rows,
        // which setSelection never highlights.
        mLicenseView.setBackgroundResource(R.drawable.item_click_selector);
        mUpgradeView.setBackgroundResource(R.drawable.item_click_selector);
        mGeneralView.setBackgroundResource(R.drawable.item_click_selector);
        mMobileDataView.setBackgroundResource(R.drawable.item_click_selector);
        mCalloutMinutesView.setBackgroundResource(R.drawable.item_click_selector);
        mAbout.setBackgroundResource(R.drawable.item_click_selector);
        mVoicemail.setBackgroundResource(R.drawable.item_click_selector);
        mNotifications.setBackgroundResource(R.drawable.item_click_selector);
        mCallerId.setBackgroundResource(R.drawable.item_click_selector);
        mIncomingCalls.setBackgroundResource(R.drawable.item_click_selector);
        mCallRecording.setBackgroundResource(R.drawable.item_click_selector);
        mProfiles.setBackgroundResource(R.drawable.item_click_selector);
        mWorkHours.setBackgroundResource(R.drawable.item_click_selector);
        mQueueLogin.setBackgroundResource(R.drawable.item_click_selector);
    }

    private void setupLicense(final PbxLicenseProductDTO license) {
        // A null license hides the row and its separator, and updatePbxLicense passes null for
        // anyone who is not a flow admin.
        mLicenseView.setVisibility(View.GONE);
        if (license != null) {
            mLicenseView.setVisibility(View.VISIBLE);
            // The license description is shown as the row's value, under the PBX license prefix
            // title.
            setupSettingRow(mLicenseView, getString(R.string.settings_pbxlicense_prefix), license.getDescription(), R.drawable.ic_attach_money_black_24dp);
            mLicenseSeparator.setVisibility(View.VISIBLE);

            // The spacer is made visible whenever a license is shown, but nothing in this method
            // hides it again.
            mSpacer.setVisibility(View.VISIBLE);
            mLicenseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Portrait opens LicenseInfoActivity, and landscape goes through
                    // changeToContentFragment, which also highlights the license row.
                    switch (getResources().getConfiguration().orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            Intent intent = new Intent(getActivity(), LicenseInfoActivity.class);
                            startActivity(intent);
                            break;
                        case Configuration.ORIENTATION_LANDSCAPE:
                            changeToContentFragment(LicenseInfoFragment.FRAGMENT_TAG);
                            break;
                    }
                }
            });
        } else {
            mLicenseSeparator.setVisibility(View.GONE);
        }
    }

    private void setupUpgradeLicense(boolean canUpgradePep) {
        // The row starts hidden, and onStart passes true when either purchase path is available.
        mUpgradeView.setVisibility(View.GONE);
        if (canUpgradePep) {
            mUpgradeView.setVisibility(View.VISIBLE);
            ((ImageView)mUpgradeView.findViewById(R.id.option_image)).setColorFilter(ContextCompat.getColor(getContext(), R.color.apptheme_base_color));
            setupSettingRow(mUpgradeView, getString(R.string.settings_pbxlicense_upgrade), null, R.drawable.ic_upward_black_24dp);
            // canBuyPep is checked first, so when both purchases are possible the flow-free
            // upgrade screen wins. If neither holds, the row is shown without a click listener.
            if(Utils.canBuyPep()) {
                mUpgradeView.setOnClickListener(view -> {
                    AnalyticsHelper.trackEvent(getResources().getString(R.string.analytics_category_pro_license_upgrade), getResources().getString(R.string.analytics_label_click_pro_license_upgrade_banner), getResources().getString(R.string.analytics_action_click_pro_license_upgrade_banner));
                    startActivity(new Intent(getActivity(), FlowFreeUpgradeActivity.class));
                });
            }else if(Utils.canByPremium()) {
                mUpgradeView.setOnClickListener(view -> {
                    // The premium page is opened in PremiumWebview with a query string built from
                    // the logged-in contact. The extension must be non-null when the row is
                    // tapped, and the analytics event is recorded after the activity is started.
                    final ContactDTO contact = ValtatixApplication.getLoggedInExtension().getContact();
                    Intent intent = new Intent(getActivity(), PremiumWebview.class);
                    intent.putExtra("URL", "https://premium-shop.example/sv-se/premium-features/" + ContactHelper.createPremiumQueryString(contact));
                    intent.putExtra("TITLE", getResources().getString(R.string.settings_pbxlicense_upgrade));
                    startActivity(intent);
                    AnalyticsHelper.trackEvent(getResources().getString(R.string.analytics_category_premium_license_upgrade), getResources().getString(R.string.analytics_label_click_premium_license_upgrade_banner), getResources().getString(R.string.analytics_action_click_premium_license_upgrade_banner));
                });
            }

            mUpgradeSeparator.setVisibility(View.VISIBLE);
        } else {
            mUpgradeSeparator.setVisibility(View.GONE);
        }
    }

    private void setupGeneral() {
        // General settings are shown to every customer; portrait starts GeneralSettingsActivity,
        // and landscape shows GeneralSettingsFragment in the second pane.
        mGeneralView.setVisibility(View.VISIBLE);
        setupSettingRow(mGeneralView, getString(R.string.settings_general), null, R.drawable.ic_settings_white_24dp);
        mGeneralView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        Intent intent = new Intent(getActivity(), GeneralSettingsActivity.class);
                        startActivity(intent);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        changeToContentFragment(GeneralSettingsFragment.FRAGMENT_TAG);
                        break;

                }
            }
        });
        mGeneralSeparator.setVisibility(View.VISIBLE);
    }

    private void setupAbout() {
        // About is always shown; the click listener is attached before the row is filled, and this
        // order has no effect on the result.
        mAbout.setVisibility(View.VISIBLE);
        mAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        Intent intent = new Intent(getActivity(), AboutActivity.class);
                        startActivity(intent);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        changeToContentFragment(AboutFragment.FRAGMENT_TAG);
                        break;

                }
            }
        });
        setupSettingRow(mAbout, getString(R.string.about), null, R.drawable.ic_info_outline_white_24dp);
        mSeparatorAbout.setVisibility(View.VISIBLE);
    }

    /**
     * Setup the call out minutes row
     *
     * @param consumableVoipUsageDTO - Object, containing max bought seconds and used seconds
     */
    private void setupCalloutMinutes(ConsumableVoipUsageDTO consumableVoipUsageDTO) {
        // if we got response it means there are callout minutes for the user
        if (consumableVoipUsageDTO != null) {
            // Row and separator are made visible only here. When the response is null nothing is
            // changed, and the row keeps whatever visibility it already had.
            mCalloutMinutesView.setVisibility(View.VISIBLE);
            mSeparatorCalloutMinutes.setVisibility(View.VISIBLE);

            if (consumableVoipUsageDTO.getMaxSeconds() != null && consumableVoipUsageDTO.getUsedSeconds() != null) {
                // Both counts round up to whole minutes. For example, 3600 max seconds gives 60
                // and 61 used seconds gives ceil(1.0167) = 2, so the row reads "2/60".
                int totalMinutes = (int) Math.ceil(consumableVoipUsageDTO.getMaxSeconds().intValue() / 60.0);
                int usedMinutes = (int) Math.ceil(consumableVoipUsageDTO.getUsedSeconds().intValue() / 60.0);
                String values = usedMinutes + "/" + totalMinutes;
                // Uses getActivity() directly, so this must run while the fragment is attached;
                // the success callback that calls it does not check.
                setupSettingRow(mCalloutMinutesView, getActivity().getString(R.string.call_out_minutes), values, R.drawable.ic_phone_in_talk_black_24dp);
            } else {
                setupSettingRow(mCalloutMinutesView, getActivity().getString(R.string.call_out_minutes), null, R.drawable.ic_phone_in_talk_black_24dp);
            }

            mCalloutMinutesView.setOnClickListener(view -> {
                final Intent intent = new Intent(getActivity(), CalloutMinutesActivity.class);
                // The whole usage object goes to CalloutMinutesActivity, so the detail screen
                // shows the same numbers as this row.
                intent.putExtra("CONSUMABLE_VOIP_USAGE", consumableVoipUsageDTO);
                startActivity(intent);
            });

        }
    }

    private void setupMobileData() {
        // Whatever the hide-then-show sequence, the row ends up visible with its title and icon.
        // updateMobileData calls this again after each successful fetch.
        mMobileDataView.setVisibility(View.GONE);

        String title = getString(R.string.mobile_data);
        setupSettingRow(mMobileDataView, title, null, R.drawable.ic_insert_chart_black_24dp);

        mMobileDataView.setVisibility(View.VISIBLE);
        mMobileDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        Intent intent = new Intent(getActivity(), MobileDataActivity.class);
                        // Portrait passes the logged-in extension to MobileDataActivity, and
                        // landscape builds the matching fragment in changeToContentFragment.
                        intent.putExtra("MOBILEDATA", ValtatixApplication.getLoggedInExtension());
                        startActivity(intent);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        changeToContentFragment("MOBILE_DATA_FRAGMENT");
                        break;
                }
            }
        });
        mSeparatorMobileData.setVisibility(View.VISIBLE);
    }

    /**
     * The button is found in the root view instead of being bound, and its listener depends only
     * on the host activity type at tap time.
     */
    private void setupLogoutButton() {
        ((Button) mRootView.findViewById(R.id.logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is offered only when the host is a ValtatixActivity. A confirmation dialog
                // that cannot be cancelled comes first.
                if (getActivity() instanceof ValtatixActivity) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.log_out_confirmation)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((ValtatixActivity) getActivity()).logout(false);
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
                }
            }
        });
    }

    /**
     * Disposes the license request and keeps the field, which is harmless because disposing an
     * RxJava Disposable more than once has no further effect.
     */
    private void unsubscribePBXLicense() {
        if (mPbxLicenseSubscription != null)
            mPbxLicenseSubscription.dispose();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both calls pass false, so each start fetches the license and mobile subscription from
        // the network instead of relying on the cache.
        updatePbxLicense(false);
        updateMobileData(false);
        fetchAndSetVoIPMinutes();

        final FragmentManager fm = getChildFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // With no child fragments present, no pane is open, so any leftover highlight is cleared;
        // the null check also covers a manager that returns no list.
        if(fragments==null || fragments.size()==0)
            clearSelection();
        // Rebuilt on every start, because the purchase options can change while the fragment is
        // stopped.
        setupUpgradeLicense(Utils.canBuyPep() || Utils.canByPremium());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the license request is disposed on pause; onStart fetches it again.
        unsubscribePBXLicense();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound view fields can no longer be used, so the VoIP usage request
        // that writes to the callout minutes row is disposed in the same step.
        unbinder.unbind();
        if (mVoipUsageSubscription != null) mVoipUsageSubscription.dispose();
    }


    private void updatePbxLicense(boolean useCache) {
        // Any running license request is disposed first, so a cached or null result here cannot be
        // overwritten later by an older response.
        unsubscribePBXLicense();
        // The license is shown only to an admin of a flow customer, and the logged-in extension
        // and cached customer are each checked for null first.
        if (ValtatixApplication.getLoggedInExtension() != null && ValtatixApplication.getLoggedInExtension().getAdmin() && (ValtatixApplication.getAPIClient().getCache().getCustomer() != null && CustomerUtils.isFlow(ValtatixApplication.getAPIClient().getCache().getCustomer()))) {
            if (useCache && ValtatixApplication.getAPIClient().getCache().getPBXlicense() != null) {
                setupLicense(ValtatixApplication.getAPIClient().getCache().getPBXlicense());
            } else {
                // retry(3) resubscribes up to three times after an error, so up to four attempts
                // are made before the error handler runs. Both handlers skip work once the
                // fragment is detached.
                mPbxLicenseSubscription = ValtatixApplication.getAPIClient().getPBXLicense().retry(3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PbxLicenseProductDTO>() {
                    @Override
                    public void accept(PbxLicenseProductDTO licenseResponse) throws Exception {
                        if (getActivity() != null) {
                            setupLicense(licenseResponse);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (getActivity() != null) {
                            SubscriberErrorHandler.handleThrowable(getActivity(), LOG, throwable);
                        }
                    }
                });
            }
        } else {
            setupLicense(null);
        }
    }

    /**
     * The observer disposes itself on success, on completion and on error. It is not registered
     * with handleSubscription, so a pause does not drop it; onDestroyView disposes it, as the
     * callout minutes row goes with the view.
     */
    private void fetchAndSetVoIPMinutes() {
        // The field is overwritten on each onStart without disposing the old value, which is sound
        // only because each observer disposes itself when it finishes.
        mVoipUsageSubscription = ValtatixApplication.getAPIClient().getVoipUsage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableMaybeObserver<ConsumableVoipUsageDTO>() {
                    @Override
                    public void onSuccess(ConsumableVoipUsageDTO consumableVoipUsageDTO) {
                        setupCalloutMinutes(consumableVoipUsageDTO);
                        SubscriberErrorHandler.okRequest(getContext());
                        dispose();
                    }

                    @Override
                    public void onComplete() {
                        // An empty result ends here without touching the callout minutes row, so
                        // the row keeps its current visibility.
                        SubscriberErrorHandler.okRequest(getContext());
                        dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        SubscriberErrorHandler.handleThrowable(getContext(), LOG, e);
                        dispose();
                    }
                });
    }

    private void updateMobileData(boolean useCache) {
        // The earlier mobile subscription request is removed before a new one starts, so two
        // fetches never update the row at once.
        removeSubscription(mMobileSubscription);
        if (useCache) {
            setupMobileData();
        } else {
            // The DTO that arrives is not used; success only re-runs setupMobileData, and retry(3)
            // allows up to four attempts in all.
            mMobileSubscription = ValtatixApplication.getAPIClient().getMobileSubscription(ValtatixApplication.getLoggedInKey())
                    .retry(3)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<MobileSubscriptionDTO>() {
                                   @Override
                                   public void accept(MobileSubscriptionDTO subscriber) throws Exception {
                                       if (getActivity() != null) {
                                           setupMobileData();
                                       }
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(Throwable throwable) throws Exception {
                                       if (getActivity() != null) {
                                           LOG.debug("updatemobiledata error " + throwable);
                                           SubscriberErrorHandler.handleThrowable(getActivity(), LOG, throwable);
                                       }
                                   }
                               },
                            new Action() {
                                @Override
                                public void run() throws Exception {
                                    LOG.debug("updatemobiledata oncomplete");
                                }
                            });
            // Unlike the license request, this one is registered with handleSubscription, so its
            // lifetime is managed by the base class.
            handleSubscription(mMobileSubscription);
        }
    }

    /**
     * Public entry point that redraws only the contact card: its avatars, title and presence,
     * together with its click listeners.
     */
    public void updateSetting() {
        setupContactCard();
    }
}
