/*
 * Runs the main tabbed screen. It swaps the Colleagues, Chat, Services, History and Settings
 * fragments in one container and keeps the bottom navigation, toolbar and tab badges in step with
 * them. onCreate decides whether the Chat tab exists and restores the selected tab. onResume
 * builds the tabs and selects one, and onPostResume then acts once on any push-notification
 * intent, opening a tab or another activity. Badge counts come from three sources: local "Message"
 * broadcasts, a Badge extra in the launch intent, and background API requests whose results are
 * counted from the API client cache. The shared fields mSelectedTabId, hasChat and
 * valtatixBottomNavigationView tie these paths together.
 */
package se.valtatix.android.otg.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.messages.ChatMessagesActivity;
import se.valtatix.android.otg.features.chat.messages.ChatMessagesFragment;
import se.valtatix.android.otg.features.chat.sessions.ChatSessionsFragment;
import se.valtatix.android.otg.features.colleague.ColleagueFragment;
import se.valtatix.android.otg.features.colleague.externalnumber.ExternalNumberPickerActivity;
import se.valtatix.android.otg.features.history.HistoryFragment;
import se.valtatix.android.otg.features.queue.main.QueueMainActivity;
import se.valtatix.android.otg.features.service.ServiceFragment;
import se.valtatix.android.otg.features.settings.SettingsFragment;
import se.valtatix.android.otg.features.settings.UserSettings;
import se.valtatix.android.otg.features.sharedvoicemessage.SharedVoicemessagesActivity;
import se.valtatix.android.otg.gcm.Badge;
import se.valtatix.android.otg.module.navigationview.ValtatixBottomNavigationView;
import se.valtatix.android.otg.module.navigationview.data.ValtatixBottomNavigationViewItem;
import se.valtatix.android.otg.module.profile.ProfileSettingsFragment;
import se.valtatix.android.otg.shared.activity.ActiveCallActivity;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;
import se.valtatix.android.otg.shared.listeners.MainActivityInterface;
import se.valtatix.android.otg.shared.utils.AccountException;
import se.valtatix.android.otg.shared.utils.AccountUtils;
import se.valtatix.android.otg.shared.utils.CallHelper;
import se.valtatix.android.otg.shared.utils.ChatSessionUtils;
import se.valtatix.android.otg.shared.utils.ClientRegistrationUtils;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.CustomerUtils;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.utils.VoicemailUtils;
import se.valtatix.android.otg.shared.view.ValtatixFab;
import se.valtatix.android.otg.shared.view.ValtatixMainToolbar;
import se.valtatix.api.internal.dto.ChannelDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.InvitationDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.RoomType;
import se.valtatix.api.internal.dto.VoiceMessageDTO;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.QueueEntityKey;
import se.valtatix.api.internal.entity.VoicemailEntityKey;
import se.valtatix.api.internal.tpn.PushNoticeType;
import se.valtatix.api.internal.util.RequestConfig;
import se.valtatix.commons.util.PhoneNumberUtils;

/**
 * Also serves as the popup menu listener, the bottom navigation listener and the
 * MainActivityInterface that fragments call for navigation, badge refreshes and the shared
 * fragment lookups.
 */
public class MainActivity extends ActiveCallActivity implements PopupMenu.OnMenuItemClickListener, ValtatixBottomNavigationView.NavigationListener, MainActivityInterface {
    private static final Logger LOG = LoggerFactory.getLogger(MainActivity.class);

    /**
     * Request tag passed by publishLiveExtension. Unlike FETCH_LOGGED_IN_EXTENSION, it makes
     * updateExtension refresh the status only when the extension belongs to the logged-in user.
     */
    private String REFRESH_LOG_TAG = "REFRESH_LOG_TAG";
    /**
     * Tag that makes updateExtension refresh the logged-in status whatever extension it is given.
     */
    private String FETCH_LOGGED_IN_EXTENSION = "FETCH_LOGGED_IN_EXTENSION";

    /**
     * Request code for the combined permission request in askForPermission.
     * onRequestPermissionsResult handles only results carrying this code and forwards every result
     * to the superclass.
     */
    private int ASK_PERMISSION_REQUEST_CODE = 555;

    /**
     * True from onCreate until the end of the first onResume. That first resume uses selectItem,
     * which navigates and creates the fragment; later resumes only highlight the tab.
     */
    private boolean activityJustCreated;

    /**
     * Set in onCreate only when the cached logged-in extension has a chat user key. Without it, no
     * Chat tab is added, chat badges are ignored and a CHAT navigation request opens Settings
     * instead.
     */
    private boolean hasChat;
    /**
     * Gates chat badge counts that arrive with push data, both in broadcasts and in the launch
     * intent. The count from getChatSessionsAndUpdateBadge does not depend on it.
     */
    private boolean ENABLE_PUSH_BADGE_CHAT_COUNT = true;

    /**
     * Items handed to the bottom navigation view. initiateTabs clears and refills the same list,
     * so a rebuild never leaves duplicates.
     */
    private List<ValtatixBottomNavigationViewItem> navList;
    private ValtatixBottomNavigationView valtatixBottomNavigationView;

    private ValtatixMainToolbar valtatixMainToolbar;

    private RxPermissions rxPermissions;

    private MainActivityFragment.FragmentType startUpTab = MainActivityFragment.FragmentType.COLLEAGUES; //What tab to start at, can be changed if the activity gets a new intent after creation
    /**
     * Saved in onSaveInstanceState and restored in setupContent. Every branch of changeToFragment
     * rewrites it to match the fragment actually shown.
     */
    private MainActivityFragment.FragmentType mSelectedTabId = MainActivityFragment.FragmentType.COLLEAGUES; //Keeping track of the selected tab

    /**
     * The six disposables below each track one request kind. Most are passed to removeSubscription
     * before being reassigned, so a repeated call replaces the earlier request.
     */
    private Disposable mRefreshSubscription;
    private Disposable requestServiceNotificationCountSub;
    private Disposable getChatSessionUpdateBadge;
    private Disposable purchasableProductsSubscription;
    private Disposable customerWidgetChannelsSub;
    private Disposable mFullExtensionSubscription;

    /**
     * Total number of voice messages last seen on the logged-in extension. The History fragment is
     * told its data changed only when this total differs from the new one.
     */
    private int mVoiceMessageCount = 0;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        //Save selected tab
        LOG.debug("instancestate onSaveInstanceState Mainactivity");
        // setupContent reads this key back when the activity is recreated, so the user returns to
        // the same tab.
        savedInstanceState.putSerializable("selectedtab", mSelectedTabId);

        super.onSaveInstanceState(savedInstanceState);
    }
    // BroadcastReceiver for sync-complete broadcasts
    private BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean syncIsFinished = "se.valtatix.android.otg.ACTION_SYNC_COMPLETE".equals(action);
        }
    };

    // BroadcastReceiver for handling gcm messages to show in the navigation
    private BroadcastReceiver mGCMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The default of 0 is only used when the key is present with a non-int value.
                // setChatNotificationCount then clamps and applies it.
                if (intent.hasExtra("ChatBadge") && ENABLE_PUSH_BADGE_CHAT_COUNT) {
                    int newBadge = intent.getIntExtra("ChatBadge", 0);
                    setChatNotificationCount(newBadge);
                }

                if (intent.hasExtra("VoicemailBadge")) {
                    int newBadge = intent.getIntExtra("VoicemailBadge", 0);
                    setHistoryNotificationCount(newBadge);
                    // A positive voicemail count triggers a full extension fetch. Its result runs
                    // through handleVoicemessagesAction, which recounts unread messages from the
                    // cache and may refresh the History list.
                    if (newBadge > 0) {
                        fetchFullExtension();
                    }
                }
                // The message type is compared case-insensitively against three string resources.
                // Only a visible History fragment is refreshed, because getHistoryFragment returns
                // null for a hidden one.
                if (intent.hasExtra("MessageType")) {
                    String type = intent.getStringExtra("MessageType");
                    if ((type.equalsIgnoreCase(getString(R.string.gcm_new_voicemail)) ||
                            type.equalsIgnoreCase(getString(R.string.gcm_new_call)) ||
                            type.equalsIgnoreCase(getString(R.string.gcm_new_missed_call)))) {
                        if (getHistoryFragment() != null) {
                            getHistoryFragment().refreshContent(false);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a missing MessageType string, is logged at trace level and
                // swallowed, so a bad broadcast never crashes the activity.
                LOG.trace("Got badge exception", e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.debug("Main.onCreate Start: " + System.currentTimeMillis());
        super.onCreate(savedInstanceState);
        // Must be set before the first onResume, which reads it to choose between navigating and
        // only highlighting the tab.
        activityJustCreated = true;

        ExtensionDTO loggedInExtension = ValtatixApplication.getLoggedInExtension();
        // hasChat must be known before the tabs are built in onResume, since it decides whether
        // the Chat item is added.
        if (ValtatixApplication.getAPIClient().getCache() != null && loggedInExtension != null) {
            if (loggedInExtension.getChatUserKey() != null) {
                hasChat = true;
            }
        }

        // The layout has to be inflated before setupContent, because setupToolbar looks up the
        // toolbar view.
        setContentView(R.layout.activity_main);

        //Restores the selected tab and sets up the toolbar
        setupContent(savedInstanceState);

        //check if intent is from GCM if we are in the activity
        Intent intent = getIntent();

        // A launch from a push notification may carry a Badge object. Only its chat count is
        // applied here; the tab switch for the same intent is done later in handleIntent from
        // onPostResume.
        if (intent != null) {
            try {
                if (intent.hasExtra("MessageType")) {
                    String action = intent.getStringExtra("MessageType");

                    LOG.info("GCM-Intent, intent with action: " + action);

                    if (intent.hasExtra("Badge")) {
                        Serializable badgeExtra = intent.getSerializableExtra("Badge");
                        // The instanceof check skips extras of another serializable type without
                        // throwing.
                        if (badgeExtra instanceof Badge) {
                            Badge badge = (Badge) badgeExtra;
                            if (badge.getChatBadge() != null && ENABLE_PUSH_BADGE_CHAT_COUNT) {
                                setChatNotificationCount(badge.getChatBadge());
                                LOG.info("GCM-Intent, intent in onCreate with chatbadge: " + badge.getChatBadge());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Check if Google Play Services is available
        if (Utils.checkPlayServices(this))
            sendFirebaseRegistrationToServer();

        // Opens the queue setup screen for a flow-free customer's admin who finished the queue
        // guide sign-up but not the call-queue step. It only fires when at least one cached queue
        // exists, and it passes the first queue's key.
        if (ValtatixApplication.getAPIClient().getCache().getCustomer() != null &&
                CustomerUtils.isFlowFree(ValtatixApplication.getAPIClient().getCache().getCustomer()) &&
                loggedInExtension != null && loggedInExtension.getAdmin() != null &&
                loggedInExtension.getAdmin()
                && Utils.getSharedPreferences(this).getBoolean("tvx-queue-guide-did-sign-up", false)
                && !Utils.getSharedPreferences(this).getBoolean("tvx-queue-guide-call-queue-done", false)) {
            Intent queueIntent = new Intent(this, QueueMainActivity.class);
            List<QueueDTO> queues = ValtatixApplication.getAPIClient().getCache().getQueues();
            if (queues != null && queues.size() > 0) {
                // This assignment comes after setupContent has already copied startUpTab into
                // mSelectedTabId during this onCreate.
                startUpTab = MainActivityFragment.FragmentType.SERVICES;
                queueIntent.putExtra("EXTRA_DATA", queues.get(0).getKey());
                startActivity(queueIntent);
            }
        }

        LOG.debug("Main.onCreate End: " + System.currentTimeMillis());
    }

    private void sendFirebaseRegistrationToServer() {
        // Sends the current Firebase instance token through ClientRegistrationUtils. It is called
        // on create when Play Services check passes, and again after the Play Services resolution
        // screen returns.
        ClientRegistrationUtils.sendRegistrationToServer(getApplicationContext(), FirebaseInstanceId.getInstance().getToken());
    }

    private void setupToolbar() {
        valtatixMainToolbar = findViewById(R.id.valtatix_main_toolbar);
        // Initialisation is skipped when the layout has no toolbar. updateLoggedInUserStatus and
        // onResume later use valtatixMainToolbar without a null check, so they depend on this view
        // existing.
        if (valtatixMainToolbar != null && mSelectedTabId != null) {
            valtatixMainToolbar.init(this);
            valtatixMainToolbar.setSelectedTab(mSelectedTabId);
            valtatixMainToolbar.setElementsByFragmentType(mSelectedTabId);
        }
    }

    @Override
    public void showPopup(View v, int menuId) {
        // The menu is inflated in a wrapper themed with PopupStyle, so the popup follows that
        // style. Item clicks come back to onMenuItemClick.
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.PopupStyle);
        PopupMenu popup = new PopupMenu(ctw, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(menuId, popup.getMenu());
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuitem_add_member:
                // Only flow admins may invite. The RxPermissions helper is created lazily and
                // reused. The picker is started with request code 2 only after READ_CONTACTS is
                // granted, and onActivityResult handles that code. The method returns true at
                // once, before the user answers the permission dialog.
                if (CustomerUtils.isFlowAndAdmin()) {
                    if(rxPermissions == null)
                        rxPermissions = new RxPermissions(this);
                    rxPermissions.request(Manifest.permission.READ_CONTACTS).subscribe(granted -> {
                        if (granted) {
                            Intent intent = new Intent(this, ExternalNumberPickerActivity.class);
                            intent.putExtra("EXTRA_HEADER_TEXT", getString(R.string.colleagues_invite_external_title));
                            startActivityForResult(intent, 2);
                        }
                    });
                    return true;
                }
                return false;
            case R.id.menuitem_delete_all_voice_messages:
                // Passing null asks the History fragment to confirm deleting items; the meaning of
                // null is defined by HistoryFragment.
                getHistoryFragment().presentConfirmDeleteItems(null);
                return false;

            default:
                return false;
        }
    }

    // Registering for gcm messages
    private void registerGCMBroadcastReceiver() {
        // Matches the "Message" action of local broadcasts only; system-wide broadcasts never
        // reach mGCMReceiver.
        IntentFilter filter = new IntentFilter("Message");
        LocalBroadcastManager.getInstance(this).registerReceiver(mGCMReceiver, filter);
    }

    private void registerSyncReceiver() {
        IntentFilter filter = new IntentFilter("se.valtatix.android.otg.ACTION_SYNC_COMPLETE");

        registerReceiver(mSyncReceiver, filter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent lets the next onPostResume handle a notification that
        // arrives while the activity already exists.
        setIntent(intent);

        super.onNewIntent(intent);
    }

    // Remove broadcast
    private void unregisterGCMBroadcastReceiver() {
        // Paired with registerGCMBroadcastReceiver in onStart. Any RuntimeException is only
        // logged.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mGCMReceiver);
        } catch (RuntimeException e) {
            LOG.trace("unregisterGCM", e);
        }
    }

    // Remove broadcast
    private void unregisterSyncReceiver() {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it keeps onStop from failing if registration did not happen.
        try {
            unregisterReceiver(mSyncReceiver);
        } catch (RuntimeException e) {
            LOG.trace("unregisterGCM", e);
        }
    }

    private void setupContent(Bundle savedInstanceState) {
        // A saved tab wins over startUpTab. On a fresh start, startUpTab is still COLLEAGUES here
        // unless an earlier step changed it.
        if (savedInstanceState != null && savedInstanceState.getSerializable("selectedtab") != null) {
            mSelectedTabId = (MainActivityFragment.FragmentType) savedInstanceState.getSerializable("selectedtab");
        } else {
            mSelectedTabId = startUpTab;
        }

        setupToolbar();
    }

    /**
     * Rebuilds the bottom navigation from scratch. It fetches the view, refills navList in the
     * order Colleagues, Chat (only when hasChat), Services, History, Settings, then calls setup
     * with this activity as listener. Each call makes fresh view ids with
     * ViewCompat.generateViewId.
     */
    private void initiateTabs(){

        //Set up the tabs
        valtatixBottomNavigationView = null;
        valtatixBottomNavigationView = (ValtatixBottomNavigationView) findViewById(R.id.navview2);

        if(navList != null){
            navList.clear();
        }
        else{
            navList = new ArrayList<>();
        }

        ValtatixBottomNavigationViewItem colleagueItem = new ValtatixBottomNavigationViewItem(ViewCompat.generateViewId(), MainActivityFragment.FragmentType.COLLEAGUES, R.drawable.ic_contacts_white_24dp, "Colleagues");
        ValtatixBottomNavigationViewItem chatItem = new ValtatixBottomNavigationViewItem(ViewCompat.generateViewId(), MainActivityFragment.FragmentType.CHAT, R.drawable.ic_chat_white_24dp, "Chat");
        ValtatixBottomNavigationViewItem serviceItem = new ValtatixBottomNavigationViewItem(ViewCompat.generateViewId(), MainActivityFragment.FragmentType.SERVICES, R.drawable.ic_valtatix_ivr_24dp, "Services");
        ValtatixBottomNavigationViewItem historyItem = new ValtatixBottomNavigationViewItem(ViewCompat.generateViewId(), MainActivityFragment.FragmentType.HISTORY, R.drawable.ic_history_white_24dp, "History");
        ValtatixBottomNavigationViewItem settingsItem = new ValtatixBottomNavigationViewItem(ViewCompat.generateViewId(), MainActivityFragment.FragmentType.SETTINGS, R.drawable.ic_settings_white_24dp, "Settings");

        navList.add(colleagueItem);

        if(hasChat){
            navList.add(chatItem);
        }

        navList.add(serviceItem);
        navList.add(historyItem);
        navList.add(settingsItem);

        valtatixBottomNavigationView.setup(this, navList);
    }

    /**
     * Tabs are built lazily: on resume and from any badge setter that finds the view missing. Once
     * both the view and the list exist, this does nothing.
     */
    private void resumeTabs(){
        //Set up the tabs
        if(valtatixBottomNavigationView == null || navList == null){
            initiateTabs();
        }

    }

    /**
     * Returns the fragment only while it is visible, so callers such as the broadcast receiver and
     * handleVoicemessagesAction skip work for a hidden or absent History tab. The other fragment
     * getters below follow the same rule.
     */
    public HistoryFragment getHistoryFragment() {
        HistoryFragment historyFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag(HistoryFragment.FRAGMENT_TAG);
        if (historyFragment != null && historyFragment.isVisible()) {
            return historyFragment;
        } else {
            return null;
        }
    }

    @Override
    public ColleagueFragment getColleagueFragment() {
        ColleagueFragment colleagueFragment = (ColleagueFragment) getSupportFragmentManager().findFragmentByTag(ColleagueFragment.FRAGMENT_TAG);
        if (colleagueFragment != null && colleagueFragment.isVisible()) {
            return colleagueFragment;
        } else {
            return null;
        }
    }

    @Override
    public ChatSessionsFragment getChatSessionFragment() {
        ChatSessionsFragment chatSessionsFragment = (ChatSessionsFragment) getSupportFragmentManager().findFragmentByTag(ChatSessionsFragment.FRAGMENT_TAG);
        if (chatSessionsFragment != null && chatSessionsFragment.isVisible()) {
            return chatSessionsFragment;
        } else {
            return null;
        }
    }

    @Override
    public ServiceFragment getServiceFragment() {
        ServiceFragment serviceFragment = (ServiceFragment) getSupportFragmentManager().findFragmentByTag(ServiceFragment.FRAGMENT_TAG);
        if (serviceFragment != null && serviceFragment.isVisible()) {
            return serviceFragment;
        } else {
            return null;
        }
    }

    @Override
    public ProfileSettingsFragment getProfileSettingsFragment() {
        // Found by a literal tag rather than a FRAGMENT_TAG constant, so the tag used when adding
        // the profile settings fragment must match this string.
        ProfileSettingsFragment profileSettingsFragment = (ProfileSettingsFragment) getSupportFragmentManager().findFragmentByTag("PROFILESETTINGSFRAGMENT");
        if (profileSettingsFragment != null && profileSettingsFragment.isVisible()) {
            return profileSettingsFragment;
        } else {
            return null;
        }
    }

    public SettingsFragment getSettingsFragment() {
        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(SettingsFragment.FRAGMENT_TAG);
        if (settingsFragment != null && settingsFragment.isVisible()) {
            return settingsFragment;
        } else {
            return null;
        }
    }

    /**
     * Creates a new fragment for the requested tab, logs the screen view and replaces the
     * container content under the tab's tag, which the getters look up later. CHAT is honoured
     * only when hasChat is true. Every other case, including CHAT without chat, opens Settings and
     * sets mSelectedTabId to SETTINGS. For example, navigateTo(CHAT) for a user without chat ends
     * on Settings.
     */
    private void changeToFragment(MainActivityFragment.FragmentType fragmentType, Bundle args) {
        Fragment fragment = null;
        String tag = "";
        if (fragmentType == MainActivityFragment.FragmentType.COLLEAGUES) {
            fragment = new ColleagueFragment();
            mSelectedTabId = MainActivityFragment.FragmentType.COLLEAGUES;
            StatisticsHelper.logTabScreenViewWithName("Colleagues");
            tag = ColleagueFragment.FRAGMENT_TAG;
        } else if (fragmentType == MainActivityFragment.FragmentType.HISTORY) {
            fragment = new HistoryFragment();
            mSelectedTabId = MainActivityFragment.FragmentType.HISTORY;
            StatisticsHelper.logTabScreenViewWithName("History");
            tag = HistoryFragment.FRAGMENT_TAG;
        } else if (fragmentType == MainActivityFragment.FragmentType.SERVICES) {
            fragment = ServiceFragment.newInstance();
            mSelectedTabId = MainActivityFragment.FragmentType.SERVICES;
            StatisticsHelper.logTabScreenViewWithName("Services");
            tag = ServiceFragment.FRAGMENT_TAG;
        } else if (fragmentType == MainActivityFragment.FragmentType.CHAT && hasChat) {
            fragment = new ChatSessionsFragment();
            mSelectedTabId = MainActivityFragment.FragmentType.CHAT;
            StatisticsHelper.logTabScreenViewWithName("Chat");
            tag = ChatSessionsFragment.FRAGMENT_TAG;
        } else {
            fragment = new SettingsFragment();
            mSelectedTabId = MainActivityFragment.FragmentType.SETTINGS;
            StatisticsHelper.logTabScreenViewWithName("Settings");
            tag = SettingsFragment.FRAGMENT_TAG;
        }

        // Arguments are only set when given; changeToChatSession uses this to pass the extension
        // key to the chat list.
        if(args != null){
            fragment.setArguments(args);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);

        //TODO: implement a better solution.
        if (!getSupportFragmentManager().isStateSaved())
            transaction.commit();
        else
            transaction.commitAllowingStateLoss();

        // Only have second pane on colleagues tab
        if (mSelectedTabId != MainActivityFragment.FragmentType.COLLEAGUES && Utils.criteriaMetForAddingSecondPaneFragment(this)) {
            // Leaving Colleagues removes any second-pane fragment, which only exists on that tab
            // when the layout allows two panes.
            Utils.removeSecondPaneFragment(this);
        }

        if (valtatixMainToolbar != null)
            valtatixMainToolbar.setSelectedTab(mSelectedTabId);
    }

    /**
     * Unlike the chat and services setters, this one does not clamp negative counts; the value
     * goes straight to the History item badge.
     */
    public void setHistoryNotificationCount(int notificationCount) {

        // Badges can arrive before onResume, for example from onCreate or a broadcast, so the tabs
        // are built on demand first.
        if(valtatixBottomNavigationView == null){
            resumeTabs();
        }

        this.valtatixBottomNavigationView.setBadgeForItem(MainActivityFragment.FragmentType.HISTORY, notificationCount);
    }

    public void setChatNotificationCount(int notificationCount) {
        // With no Chat tab there is no item to badge, so the count is dropped.
        if (!hasChat)
            return;

        if (notificationCount < 0) {
            notificationCount = 0;
        }

        if(valtatixBottomNavigationView == null ){
            resumeTabs();
        }

        this.valtatixBottomNavigationView.setBadgeForItem(MainActivityFragment.FragmentType.CHAT, notificationCount);
    }

    @Override
    public void requestServiceNotificationCount() {
        // Both requests only populate data. The badge is computed afterwards from the cache, not
        // from the emitted items.
        Flowable<?> voicemailFlowable = ValtatixApplication.getAPIClient().getVoicemails(new RequestConfig(RequestConfig.RequestParam.LIVE)).toFlowable();
        Flowable<List<ChannelDTO>> channelsFlowable = ValtatixApplication.getAPIClient().getCustomerWidgetChannels(new RequestConfig(RequestConfig.RequestParam.ALL)).toFlowable();
        ExtensionDTO loggedInExtension = ValtatixApplication.getLoggedInExtension();

        // Admins fetch channels and voicemails together. concatMapEager subscribes to both at once
        // on the io scheduler, and ignoreElements reduces the result to a single completion.
        // onComplete then recalculates the Services badge on the main thread. If either request
        // fails, onError reports it and the badge is left unchanged.
        if (loggedInExtension != null && loggedInExtension.getAdmin() != null && loggedInExtension.getAdmin()) {
            removeSubscription(requestServiceNotificationCountSub);
            requestServiceNotificationCountSub = Flowable.just(channelsFlowable, voicemailFlowable)
                    .concatMapEager(objectFlowable -> objectFlowable.subscribeOn(Schedulers.io()))
                    .ignoreElements()
                    .observeOn(AndroidSchedulers.mainThread()).toFlowable().subscribeWith(new DisposableSubscriber<Object>() {
                        @Override
                        public void onNext(Object o) {

                        }

                        @Override
                        public void onError(Throwable t) {
                            SubscriberErrorHandler.handleThrowable(MainActivity.this.getContext(), LOG, t);
                        }

                        @Override
                        public void onComplete() {
                            MainActivity.this.setServiceNotificationCount();
                        }
                    });

            handleSubscription(requestServiceNotificationCountSub);
        } else {
            // Other users only fetch the widget channels. The items are discarded, and the badge
            // is recomputed when the request completes.
            removeSubscription(customerWidgetChannelsSub);
            customerWidgetChannelsSub = channelsFlowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSubscriber<List<ChannelDTO>>() {
                @Override
                public void onNext(List<ChannelDTO> channelDTOS) {

                }

                @Override
                public void onError(Throwable t) {
                    SubscriberErrorHandler.handleThrowable(MainActivity.this.getContext(), LOG, t);
                }

                @Override
                public void onComplete() {
                    MainActivity.this.setServiceNotificationCount();
                }
            });

            handleSubscription(customerWidgetChannelsSub);
        }
    }

    @Override
    public void setServiceNotificationCount() {
        // The Services badge is the sum of unread agent-chat messages across all widget channels
        // and unread shared voice messages, both read from the cache. For example, 2 unread chats
        // and 1 unread voicemail show 3. The sum is clamped at zero.
        int notificationCount = getAgentChatNotificationCount() + getSharedVoicemessagesCount();

        if (notificationCount < 0) {
            notificationCount = 0;
        }

        if(valtatixBottomNavigationView == null){
            resumeTabs();
        }

        this.valtatixBottomNavigationView.setBadgeForItem(MainActivityFragment.FragmentType.SERVICES, notificationCount);
    }

    /**
     * Adds up the unread messages of each channel's chat sessions. It returns 0 when the cache has
     * no channel list.
     */
    private int getAgentChatNotificationCount() {
        int totalUnread = 0;
        List<ChannelDTO> channelDTOs = ValtatixApplication.getAPIClient().getCache().getCustomerWidgetChannels();
        if (channelDTOs != null) {
            List<ChannelDTO> channelList = ValtatixApplication.getAPIClient().getCache().getCustomerWidgetChannels();
            for (ChannelDTO channelDTO : channelList) {
                totalUnread += ChatSessionUtils.getNumberOfUnreadMessages(channelDTO.getChatSessionDTOs());
            }
        }
        return totalUnread;
    }

    private int getSharedVoicemessagesCount() {
        // The cache is read twice, and 0 is used when no voicemail list is cached.
        if (ValtatixApplication.getAPIClient().getCache().getVoicemails() != null) {
            return VoicemailUtils.getUnreadVoicemessageCount(ValtatixApplication.getAPIClient().getCache().getVoicemails());
        } else {
            return 0;
        }
    }

    @Override
    protected void onStart() {
        // Everything started here has a counterpart in onStop or onDestroy. The receivers are
        // unregistered in onStop, while the purchasable-products subscription and location updates
        // end in onDestroy.
        super.onStart();
        LOG.debug("onStart: " + System.currentTimeMillis());
        registerGCMBroadcastReceiver();
        registerSyncReceiver();

        updateOfflineStatus(!SubscriberErrorHandler.isOnline());

        // The result of startLocationUpdates is kept in the inherited mLocationStarted field.
        mLocationStarted = startLocationUpdates();

        // Refreshes the full extension each time the activity becomes visible. Its result updates
        // the History badge through handleVoicemessagesAction.
        fetchFullExtension();

        getChatSessionsAndUpdateBadge();

        updatePurchasableProducts();

        subscribeToProfileChange();


        LOG.debug("onStart ended: " + System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Only SYSTEM_UI_FLAG_LAYOUT_STABLE is set, replacing any other system UI flags on the
        // decor view.
        decorView.setSystemUiVisibility(uiOptions);

        // The tabs must exist before the selection below and before any badge update; when they
        // already exist this does nothing.
        resumeTabs();

        // Clear badge on resume of activity
        Utils.setBadge(getApplicationContext(), 0);

        requestServiceNotificationCount();

        LOG.debug("onResume", "onResume on MainActivity is called");

        // Sets the thread's context class loader to this app's loader, so code that loads classes
        // through it resolves the app's classes.
        Thread.currentThread().setContextClassLoader(MainActivity.class.getClassLoader());

        if (valtatixBottomNavigationView != null) {
            // valtatixMainToolbar is used without a null check here, so this branch relies on the
            // layout having the toolbar whenever it has the navigation view.
            valtatixMainToolbar.setSelectedTab(mSelectedTabId);

            // On first resume selectItem navigates and creates the tab's fragment. Later resumes
            // only highlight the tab, so the existing fragment and its state are kept.
            if (activityJustCreated) valtatixBottomNavigationView.selectItem(mSelectedTabId);
            else valtatixBottomNavigationView.selectItemWithoutNavigate(mSelectedTabId);
        }

        activityJustCreated = false;
        LOG.debug("onResume end: " + System.currentTimeMillis());
    }

    private void subscribeToProfileChange() {
        // Each key emitted by the profile-change stream refreshes the toolbar from the cached
        // logged-in extension, whichever entity the key names. Errors and completion are ignored.
        handleSubscription(ValtatixApplication.getAPIClient().getProfileChangeListener()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<EntityKey>() {
                    @Override
                    public void onNext(EntityKey entityKey) {
                        updateLoggedInUserStatus(ValtatixApplication.getLoggedInExtension());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void updatePurchasableProducts() {
        // Any earlier subscription is disposed first, so only one polling loop runs.
        unsubscribePurchasedProductsService();
        // Polls for purchasable products, retrying after errors and repeating after completion,
        // with policies given 5000 and this activity. The first non-null result disposes the
        // subscription, which ends both loops. Errors that reach the subscriber are ignored.
        purchasableProductsSubscription = ValtatixApplication.getAPIClient().getPurchasableProducts()
                .retryWhen(itemObservable -> ObservableHelper.getRetryWhenPolicy(itemObservable, 5000, this))
                .repeatWhen(itemObservable -> ObservableHelper.getRepeatWhenPolicy(itemObservable, 5000, this))
                .subscribeOn(Schedulers.io())
                .subscribe(billableProductDTOS -> {
                    if (billableProductDTOS != null) {
                        unsubscribePurchasedProductsService();
                    }

                }, e -> {
                });
    }

    /**
     * The permissions are only asked for once per activity instance.
     */
    boolean hasAskedForPermission = false;

    /**
     * Builds one request for the permissions still missing. Fine location is included only when
     * the logged-in extension has showPosition set. For example, with location wanted and contacts
     * missing, both are requested; with location already granted and contacts missing, only
     * READ_CONTACTS is; with nothing missing the method returns without asking.
     */
    private void askForPermission() {
        if (hasAskedForPermission)
            return;

        hasAskedForPermission = true;

        String [] arrPerms = new String[1];
        int i = 0;

        ExtensionDTO ext = ValtatixApplication.getLoggedInExtension();
        if (ext != null && ext.getShowPosition() != null && ext.getShowPosition() &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            arrPerms[i++] = Manifest.permission.ACCESS_FINE_LOCATION;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // The one-slot array is already holding location at this point, so a new two-element
            // array replaces it.
            if (i > 0) {
                arrPerms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS};
            }
            else {
                arrPerms[i] = Manifest.permission.READ_CONTACTS;
            }
        } else if (i == 0) {
            return;
        }

        ActivityCompat.requestPermissions(this, arrPerms, ASK_PERMISSION_REQUEST_CODE);
    }


    /**
     * A denied contacts permission switches the user's lookup option to NEVER and empties the
     * save-to-phonebook set, so features that need contact access are turned off. Settings errors
     * are only logged.
     */
    private void handleReadPermission(int grantResult) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
            try {
                ValtatixApplication.getUserSettings().setParOption(ValtatixApplication.getLoggedInKey(), UserSettings.ParLookUp.NEVER);
                ValtatixApplication.getUserSettings().setSaveToTelephoneBook(ValtatixApplication.getLoggedInKey(), new HashSet<>());
            } catch (Exception e) {
                LOG.trace("WRITE_CONTACTS permission wasn't granted", e);
            }
        }
    }

    private void handlePositionPermission(int grantResult) {
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            // Location updates start as soon as the permission is granted, without waiting for the
            // next onStart.
            startLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == ASK_PERMISSION_REQUEST_CODE) {
            // grantResults is read by the same index as permissions, so the two arrays must have
            // equal non-zero length. Otherwise the result is ignored, apart from being forwarded
            // to the superclass.
            if (permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0 && permissions.length == grantResults.length) {
                int i = 0;
                for (String perm : permissions) {
                    if (perm.equals(Manifest.permission.READ_CONTACTS)) {
                        handleReadPermission(grantResults[i]);
                    } else if (perm.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        handlePositionPermission(grantResults[i]);
                    }

                    ++i;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void unsubscribePurchasedProductsService() {
        // Guarded so that a subscription which already disposed itself after a result is not
        // disposed twice.
        if (purchasableProductsSubscription != null && !purchasableProductsSubscription.isDisposed())
            purchasableProductsSubscription.dispose();
    }

    @Override
    public void publishLiveExtension(ExtensionDTO extensionLive) {
        // extensionLive only serves as a non-null check. The update uses the cached logged-in
        // extension, and the REFRESH tag means it applies only if Utils.extensionIsMine accepts
        // that extension.
        ExtensionDTO loggedInExtension = ValtatixApplication.getLoggedInExtension();

        if (extensionLive != null)
            updateExtension(REFRESH_LOG_TAG, loggedInExtension);
    }

    @Override
    public void getChatSessionsAndUpdateBadge() {
        // Without chat nothing is requested.
        if (hasChat) {
            removeSubscription(getChatSessionUpdateBadge);
            // Counts unread messages across all chat sessions except those with room type
            // EXTERNAL. For example, sessions with 2 unread in a private room, 5 in an external
            // one and 1 in another room give a badge of 3. A null list leaves the badge untouched,
            // but the request is still reported as OK.
            getChatSessionUpdateBadge = getAPIClient().getChatSessions(new RequestConfig())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(chatSessionDTOs -> {
                        if (chatSessionDTOs != null) {
                            int count = 0;
                            for (ChatSessionDTO dto : chatSessionDTOs) {
                                if (dto.getRoomType() != RoomType.EXTERNAL) {
                                    count += dto.getNumberOfUnreadMessages();
                                }
                            }
                            setChatNotificationCount(count);
                        }
                        SubscriberErrorHandler.okRequest(this);
                    }, throwable -> {
                        SubscriberErrorHandler.handleThrowable(this, LOG, throwable);
                    });
            handleSubscription(getChatSessionUpdateBadge);
        }
    }

    @Override
    public void updateHistoryNotificationCountBubble() {
        removeSubscription(mRefreshSubscription);
        // Runs the cached logged-in extension through the same consumer as fetchFullExtension,
        // which refreshes the History badge without a network call.
        mRefreshSubscription = Single.just(ValtatixApplication.getAPIClient().getCache().getExtension(ValtatixApplication.getLoggedInKey()))
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(handleVoicemessagesAction, e -> SubscriberErrorHandler.handleThrowable(this, LOG, e));

        handleSubscription(mRefreshSubscription);
    }

    @Override
    public void fetchFullExtension() {
        removeSubscription(mFullExtensionSubscription);

        // Fetches the logged-in extension with the ALL, CONTACT and SETTINGS parameters. The
        // result goes to handleVoicemessagesAction on the main thread, and errors go to
        // SubscriberErrorHandler.
        mFullExtensionSubscription = ValtatixApplication.getAPIClient().getExtension(new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.SETTINGS), ValtatixApplication.getLoggedInKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handleVoicemessagesAction, e -> SubscriberErrorHandler.handleThrowable(this, LOG, e));

        handleSubscription(mFullExtensionSubscription);
    }

    /**
     * The emitted extension is not read. The unread count comes from the cached voice messages and
     * the total from the logged-in extension. For example, with 3 cached messages of which 2 are
     * unread, the History badge shows 2. The badge is posted with runOnUiThread so that it also
     * works when the consumer runs off the main thread.
     */
    private Consumer<ExtensionDTO> handleVoicemessagesAction = extension -> {
        ExtensionDTO me = ValtatixApplication.getLoggedInExtension();
        // With no logged-in extension nothing is updated.
        if (me != null) {
            List<VoiceMessageDTO> voiceMessageDTOS = ValtatixApplication.getAPIClient().getCache().getVoiceMessages();

            int count = 0;
            if (voiceMessageDTOS != null) {
                for (VoiceMessageDTO dto : voiceMessageDTOS) {
                    if (dto.getVoiceMessageState() == VoiceMessageDTO.VoiceMessageState.unread) {
                        ++count;
                    }
                }
            }

            final int uiVoiceMessages = count;

            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.setHistoryNotificationCount(uiVoiceMessages);
                }
            });

            int totalVoiceMessages = me.getVoiceMessages() != null ? me.getVoiceMessages().size() : 0;

            // The History list is refreshed only when the total changes. The field starts at 0, so
            // the first fetch with any messages triggers a refresh, and a later change from 4 to 5
            // triggers another.
            if (mVoiceMessageCount != totalVoiceMessages) {
                mVoiceMessageCount = totalVoiceMessages;

                HistoryFragment historyFragment = getHistoryFragment();
                if (historyFragment != null) {
                    historyFragment.historyHasChanged();
                }
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Called whenever the window gains focus and on every user interaction, so this hook
            // runs often.
            hideNavigation();
        }

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        hideNavigation();
    }

    private void hideNavigation() {
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        //check if intent is from GCM if we are inside the Main activity, i.e. foreground
        Intent intent = getIntent();
        // The intent is cleared before handling, so the same push is not acted on again at the
        // next resume; onNewIntent stores a fresh one.
        setIntent(null);
        handleIntent(intent);

        // The permission dialog is posted 4000 ms after each resume, so it appears after the
        // screen has settled. hasAskedForPermission limits it to one request per activity
        // instance.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.askForPermission();
            }
        }, 4000);
    }

    /**
     * Maps the push type in MessageType to a tab and, in some cases, a further screen. It uses
     * substring matching and two independent if-chains: the first handles shared voicemail,
     * voicemail and last queue member, the second handles missed call and reachable. startUpTab is
     * always updated, but the tab only switches when the navigation view already exists.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            LOG.info("GCM-Intent, intent in onResume with Message type: " + intent.hasExtra("MessageType"));
            if (intent.hasExtra("MessageType")) {
                String action = intent.getStringExtra("MessageType");
                LOG.info("GCM-Intent, intent in onResume with Message type: " + action);

                // The shared-voicemail check comes before the plain voicemail check, so an action
                // containing both texts is treated as shared.
                if (action.contains(PushNoticeType.VOICEMAIL_SHARED.getText())) {
                    String entityKeyString = intent.getStringExtra("EntityKey");

                    VoicemailEntityKey voicemessageKey = null;
                    if (entityKeyString != null && !entityKeyString.isEmpty()) {
                        voicemessageKey = VoicemailEntityKey.fromString(entityKeyString);
                    }

                    startUpTab = MainActivityFragment.FragmentType.SERVICES;
                    if (valtatixBottomNavigationView != null) {
                        mSelectedTabId = MainActivityFragment.FragmentType.SERVICES;
                        changeToFragment(MainActivityFragment.FragmentType.SERVICES, null);
                    }

                    // The shared-voicemail screen opens only if the voicemail is in the cache. It
                    // uses request code 1, whose result code 1 logs the user out in
                    // onActivityResult.
                    if (voicemessageKey != null && ValtatixApplication.getAPIClient().getCache().getVoicemail(voicemessageKey) != null) {
                        Intent voicemessageIntent = new Intent(this, SharedVoicemessagesActivity.class);
                        voicemessageIntent.putExtra("DATA", ValtatixApplication.getAPIClient().getCache().getVoicemail(voicemessageKey));
                        startActivityForResult(voicemessageIntent, 1);
                    }
                } else if (action.contains(PushNoticeType.VOICEMAIL.getText())) {
                    startUpTab = MainActivityFragment.FragmentType.HISTORY;
                    if (valtatixBottomNavigationView != null) {
                        mSelectedTabId = MainActivityFragment.FragmentType.HISTORY;
                        changeToFragment(MainActivityFragment.FragmentType.HISTORY, null);
                    }
                } else if (action.contains(PushNoticeType.LAST_QUEUE_MEMBER.getText())) {
                    startUpTab = MainActivityFragment.FragmentType.SERVICES;
                    if (valtatixBottomNavigationView != null) {
                        mSelectedTabId = MainActivityFragment.FragmentType.SERVICES;
                        changeToFragment(MainActivityFragment.FragmentType.SERVICES, null);
                    }

                    // A cached queue with a key opens the queue screen immediately. Otherwise the
                    // queue is fetched with ALL, CONTACT and LIVE first, and its screen opens on
                    // success.
                    QueueEntityKey queueEntityKey = QueueEntityKey.fromString(intent.getStringExtra("EntityKey"));
                    if (queueEntityKey != null && getAPIClient() != null) {
                        QueueDTO cachedQueueDTO = getAPIClient().getCache().getQueue(queueEntityKey);
                        if (cachedQueueDTO == null || cachedQueueDTO.getKey() == null) {
                            //Fetch the queue
                            handleSubscription(ValtatixApplication.getAPIClient().getQueue(new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.LIVE), queueEntityKey)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new DisposableSingleObserver<QueueDTO>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            SubscriberErrorHandler.handleThrowable(MainActivity.this, MainActivity.LOG, e);
                                        }

                                        @Override
                                        public void onSuccess(QueueDTO queueDTO) {
                                            if (queueDTO != null) {
                                                Intent queueIntent = new Intent(MainActivity.this, QueueMainActivity.class);
                                                queueIntent.putExtra("EXTRA_DATA", queueDTO.getKey());
                                                MainActivity.this.startActivity(queueIntent);

                                                SubscriberErrorHandler.okRequest(MainActivity.this);
                                            }
                                        }
                                    }));
                        } else {
                            Intent queueIntent = new Intent(this, QueueMainActivity.class);
                            queueIntent.putExtra("EXTRA_DATA", cachedQueueDTO.getKey());
                            startActivity(queueIntent);
                        }
                    }
                }

                if (action.contains(PushNoticeType.MISSED_CALL.getText())) {
                    startUpTab = MainActivityFragment.FragmentType.HISTORY;
                    if (valtatixBottomNavigationView != null) {
                        mSelectedTabId = MainActivityFragment.FragmentType.HISTORY;
                        changeToFragment(MainActivityFragment.FragmentType.HISTORY, null);
                    }
                } else if (action.contains(PushNoticeType.REACHABLE.getText()) && intent.hasExtra("EntityKey")) {
                    ExtensionEntityKey extensionKey = ExtensionEntityKey.fromString(intent.getStringExtra("EntityKey"));
                    if (getAPIClient() != null) {
                        runOnUiThread(() -> {
                            ExtensionDTO extension = getAPIClient().getCache().getExtension(extensionKey);
                            if (extension != null && extension.getContact() != null) {
                                CallHelper.call(this, extension.getContact());
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOG.info("Main onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOG.debug("onStop on Main is called");

        try {
            // The cache and the contacts update time are saved only while an account exists.
            // AccountException is ignored, and other errors are printed.
            if (AccountUtils.getAccount(this) != null) {
                getAPIClient().getCache().saveCache();
                ImageHelperUtils.storeLastUpdatedContacts(getApplicationContext());
            }
        } catch (AccountException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Receivers are removed in onStop because onStart registers them again, so each visible
        // period has exactly one registration.
        unregisterGCMBroadcastReceiver();
        unregisterSyncReceiver();
        LOG.debug("onStop finished");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates and the purchasable-products polling outlive onStop and end only here.
        stopLocationUpdates();
        unsubscribePurchasedProductsService();
    }

    @Override
    public void actionForItem(Serializable model) {

    }

    @Override
    public void filteredList() {

    }

    @Override
    public void finishedVOIPCall() {

    }

    @Override
    public void activeCallFABVisibility(boolean fabVisible, int padding) {
        LOG.warn("activeCallFABVisibility VISIBLE: " + String.valueOf(fabVisible));
        // The padding passed in is increased by Utils.dpToPx(this, 48) before both the multi FAB
        // and the toolbar phone button are positioned.
        final int _grid_unit = Utils.dpToPx(this, 48);

        ValtatixFab valtatixFab = findViewById(R.id.valtatix_multi_fab);
        // Each FAB is updated only if it is present in the current layout.
        if (valtatixFab != null) {
            valtatixFab.setCallState(fabVisible, padding + _grid_unit);
        }

        //TODO: fix toolbar
        if (valtatixMainToolbar != null) {
            if (valtatixMainToolbar.floatingActionButtonPhone != null) {
                ValtatixFab.updateMainFABPosition(valtatixMainToolbar.floatingActionButtonPhone, fabVisible, padding + _grid_unit, MainActivity.this);
            }
        }
    }

    /*
        Refreshes the logged in user's status when the request tag or the
        extension concerns the logged in extension.
     */
    private void updateExtension(String requestUUID, ExtensionDTO extensionDTO) {
        // Only extensionDTO is null-checked; the request tag is used in equalsIgnoreCase below, so
        // callers must pass a non-null tag.
        LOG.debug("UpdateExtension null?" + (extensionDTO == null) + " requestTag: " + requestUUID);

        /*
            Ignore if the extensions are null.
         */
        if (extensionDTO == null) {
            return;
        }

        LOG.debug("UpdateExtension logged in extension:" +
                (extensionDTO.getKey().equals(ValtatixApplication.getLoggedInKey())));

        // Either condition is enough. The refresh always reads the cached logged-in extension, not
        // the extension passed in.
        if (requestUUID.equalsIgnoreCase(FETCH_LOGGED_IN_EXTENSION) || Utils.extensionIsMine(extensionDTO)) {
            updateLoggedInUserStatus(ValtatixApplication.getLoggedInExtension());
        }
    }

    /*
        Update logged in extension
     */
    private void updateLoggedInUserStatus(ExtensionDTO extension) {
        // Looks up views inside the toolbar, so valtatixMainToolbar must already be set by
        // setupToolbar. A visible Settings fragment is refreshed in every case, even for a null
        // extension.
        TextView toolbarTitle = valtatixMainToolbar.findViewById(R.id.toolbar_title);
        ImageView statusToolbarImage = valtatixMainToolbar.findViewById(R.id.status_icon);
        SettingsFragment settingsFragment;

        settingsFragment = getSettingsFragment();
        if(settingsFragment != null){
            settingsFragment.updateSetting();
        }

        // With an active profile, the title and icon are set from the profile and state; any
        // exception, such as a null state, is only logged. Without a profile, the contact title is
        // shown, or the no_name string when it is empty, and the icon is set only if a state
        // exists.
        if (extension != null && extension.getActiveProfile() != null) {
            LOG.debug("Updating logged in users status to: " + extension.getActiveProfile().getDescription());
            try {
                ProfileDTO profileDTO = extension.getActiveProfile();
                ExtensionDTO.ExtensionState extensionState = extension.getState();

                LOG.debug("Updating logged in users status to: " + extension.getActiveProfile().getDescription() + " " + extensionState.toString());
                if (profileDTO != null) {
                    ValtatixListHelper.setLiveInfoOnStatusbar(this, profileDTO, extensionState, toolbarTitle, statusToolbarImage);
                    toolbarTitle.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LOG.trace("Failed to update logged in in status", e);
            }
        } else if (extension != null) {
            String title = ContactHelper.getExtensionTitle(extension);
            if (title == null || title.isEmpty()) {
                title = getString(R.string.no_name);
            }

            if (extension.getState() != null)
                ValtatixListHelper.setLiveExtensionStateForActionBar(statusToolbarImage, extension.getState());

            toolbarTitle.setText(title);
            toolbarTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Play Services resolution result re-sends the registration. It is checked separately,
        // so that code also falls through to the final else and the superclass.
        if (requestCode == Utils.PLAY_SERVICES_RESOLUTION_REQUEST) {
            sendFirebaseRegistrationToServer();
        }

        if (requestCode == 1) {
            if (resultCode == 1)
                logout(false);
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Code 2 comes from the number picker. Spaces are removed first, so "012 345"
                // becomes "012345". A number that does not parse as E164 is parsed again with the
                // country code of the logged-in user's contact.
                String number = data.getStringExtra("EXTRA_NUMBER");
                if (number != null) {
                    number = number.replace(" ", "");
                    PhoneNumberUtils.ValtatixNumber n = new PhoneNumberUtils.ValtatixNumber(number, null);
                    if (n.getNumberType() != PhoneNumberUtils.ValtatixNumber.ValtatixNumberType.E164) {
                        n = new PhoneNumberUtils.ValtatixNumber(number, Utils.getCountryCodeFromContact(ValtatixApplication.getLoggedInExtension().getContact()));
                    }

                    // The invite is sent when the number is not NOT_A_NUMBER or when a number
                    // value exists. Success, a false result and a request error each show their
                    // own Snackbar.
                    if (n.getNumberType() != PhoneNumberUtils.ValtatixNumber.ValtatixNumberType.NOT_A_NUMBER || n.getNumber() != null) {
                        InvitationDTO dto = new InvitationDTO();
                        NumberDTO numberDTO = new NumberDTO();
                        numberDTO.setNumber(n.getNumber());
                        if (n.getCountryCode() != null) {
                            numberDTO.setCountryCode(n.getCountryCode());
                        }
                        dto.setNumber(numberDTO);

                        getAPIClient().doAddInvite(dto)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(returnedValue -> {
                                    if (returnedValue) {
                                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.flow_invite_sent), Snackbar.LENGTH_LONG).show();

                                    } else {
                                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.could_not_send_flow_invite), Snackbar.LENGTH_LONG).show();
                                    }
                                }, throwable -> {
                                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.could_not_send_flow_invite), Snackbar.LENGTH_LONG).show();
                                });

                    } else {
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.signup_invalid_number), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void changeToChatSession(ExtensionDTO extensionDTO) {
        LOG.info("Starting a chatSession for extension - in changeToChatSession()");

        // An existing cached private session opens directly: in a separate activity on single-pane
        // layouts, or in the second pane with a back button otherwise. Without a cached session,
        // the Chat tab opens with the extension key as its argument, which becomes Settings when
        // hasChat is false.
        ChatSessionDTO chatSessionDTO = ChatSessionUtils.getCachedPrivateChatSession(extensionDTO.getChatUserKey());
        if (chatSessionDTO != null) {
            // open new activity if just one panel
            if (!Utils.criteriaMetForAddingSecondPaneFragment(this)) {
                Intent intent = new Intent(getActivity(), ChatMessagesActivity.class);
                intent.putExtra("EXTRA_DATA", chatSessionDTO);

                getActivity().startActivity(intent);
            } else { //opens in second pane
                ChatMessagesFragment fragment = ChatMessagesFragment.newInstance(chatSessionDTO);

                // show back button since it is a new second pane view
                fragment.showBackBtn = true;

                Utils.addSecondPaneFragment(this, "sdfa", fragment, ChatMessagesFragment.FRAGMENT_TAG, 2);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ARG_CHAT_EXTENSION_KEY", extensionDTO.getKey());
            changeToFragment(MainActivityFragment.FragmentType.CHAT, bundle);
        }
    }

    @Override
    public Activity getActivity() {
        // getActivity and getContext let callers of MainActivityInterface reach this activity
        // without a cast.
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void navigateTo(MainActivityFragment.FragmentType fragmentType) {
        // changeToFragment overwrites mSelectedTabId again, with SETTINGS when CHAT is asked for
        // without chat.
        mSelectedTabId = fragmentType;
        changeToFragment(mSelectedTabId, null);
    }
}
