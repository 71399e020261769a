/*
 * Runs the main activity's toolbar. The constructor inflates the layout, and init, given the
 * activity interface, wires the search widget, the overflow menus, the phone FAB and the status
 * area. init must run before the other public methods, because they use mainView and the views it
 * finds. setSelectedTab records the active tab; searchQuery and the search listeners route by it
 * to the colleague, chat or service fragment, and setElementsByFragmentType sets each control's
 * visibility for a tab. Tapping the status area opens the profile, first loading the logged-in
 * extension when it has no profiles; onDetachedFromWindow cancels that load.
 */
package se.valtatix.android.otg.shared.view;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.sessions.ChatSessionsFragment;
import se.valtatix.android.otg.features.colleague.ColleagueFragment;
import se.valtatix.android.otg.features.service.ServiceFragment;
import se.valtatix.android.otg.module.profile.ProfileActivity;
import se.valtatix.android.otg.module.profile.ProfileSettingsFragment;
import se.valtatix.android.otg.shared.activity.ActiveCallActivity;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;
import se.valtatix.android.otg.shared.listeners.MainActivityInterface;
import se.valtatix.android.otg.shared.utils.CustomerUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.util.RequestConfig;

public class ValtatixMainToolbar extends RelativeLayout {
    /**
     * Set to true only when isFlowAndAdmin succeeds during init. It decides whether the colleagues
     * menu appears on the COLLEAGUES tab and after search closes.
     */
    private boolean moreMenushouldBeVisible = false;

    private final Logger LOG = LoggerFactory.getLogger(ValtatixMainToolbar.class);
    private MainActivityInterface mainView;

    public SearchView searchView;
    private ValtatixFab floatingActionButton;
    public FloatingActionButton floatingActionButtonPhone;
    private LinearLayout toolbarClickableContainer;
    private ImageView moreMenu;
    private ImageView moreMenuVoiceMessages;

    /**
     * setSelectedTab must run before any query arrives, because switching on a null enum in
     * searchQuery throws NullPointerException.
     */
    private MainActivityFragment.FragmentType mSelectedTab;

    private View rootView;

    /**
     * The pending extension request and its dialog are kept in fields so that onDetachedFromWindow
     * can cancel and dismiss them.
     */
    private DisposableSingleObserver<ExtensionDTO> extensionObserver;
    private ProgressDialog extensionProgressDialog;

    public ValtatixMainToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this view as the parent, inflate returns this view, so rootView is the toolbar
        // itself.
        rootView = inflate(context, R.layout.toolbar_main_activity, this);
    }

    /**
     * Looks up and wires the voicemail menu only on the first call; later calls reuse the same
     * view.
     */
    private void setMoreMenuVoiceMessages() {
        if(moreMenuVoiceMessages == null) {
            moreMenuVoiceMessages = findViewById(R.id.more_menu_voicemessages);
            moreMenuVoiceMessages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mainView != null) {
                        mainView.showPopup(view, R.menu.menu_voicemessages);
                    }
                }
            });
        }
    }

    private void setMoreMenu() {
        if(moreMenu == null) {
            moreMenu = findViewById(R.id.more_menu);
            moreMenu.setOnClickListener(view -> {
                if (mainView != null) {
                    mainView.showPopup(view, R.menu.colleagues_menu);
                }
            });
        }
    }

    private MainActivityInterface getMainView(){
        return mainView;
    }

    public void init(MainActivityInterface view) {
        mainView = view;

        // The toolbar, the phone FAB and the multi FAB are found in the activity rather than in
        // this view, so they must exist in the activity's layout. The zero insets remove the
        // toolbar's start and end content padding.
        Toolbar t = mainView.getActivity().findViewById(R.id.toolbar_main_activity);
        t.setContentInsetsAbsolute(0, 0);
        toolbarClickableContainer = rootView.findViewById(R.id.toolbar_status_content);
        floatingActionButtonPhone = mainView.getActivity().findViewById(R.id.fab_callbtn);
        floatingActionButton = mainView.getActivity().findViewById(R.id.valtatix_multi_fab);
        searchView = rootView.findViewById(R.id.searchview_widget);

        setMoreMenu();
        setMoreMenuVoiceMessages();
        // If isFlowAndAdmin throws NullPointerException, the error is only logged at trace level,
        // the flag stays false and the menu is hidden.
        try {
            if (CustomerUtils.isFlowAndAdmin()) {
                moreMenushouldBeVisible = true;
            }
        } catch (NullPointerException e) {
            LOG.trace("", e);
        }

        if (!moreMenushouldBeVisible) {
            moreMenu.setVisibility(GONE);
        }

        setupSearchWidget();
        // Places the phone FAB by ValtatixFab's margin rule, without a call offset.
        ValtatixFab.updateMainFABPosition(floatingActionButtonPhone, false, 0, mainView.getContext());

        // Acts only on the COLLEAGUES tab. Each tap switches the search keyboard between phone and
        // text input, and the icon shows the mode the next tap will switch to. It then clicks the
        // search button to expand the search and notifies the fragment.
        floatingActionButtonPhone.setOnClickListener(view1 -> {
            if (mSelectedTab == MainActivityFragment.FragmentType.COLLEAGUES) {
                ColleagueFragment colleagueFragment = getMainView().getColleagueFragment();
                if (colleagueFragment != null && searchView != null) {
                    if (searchView.getInputType() == InputType.TYPE_CLASS_PHONE) {
                        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
                        floatingActionButtonPhone.setImageResource(R.drawable.ic_dialpad_white_24dp);
                    } else {
                        searchView.setInputType(InputType.TYPE_CLASS_PHONE);
                        floatingActionButtonPhone.setImageResource(R.drawable.ic_keyboard_white_24dp);
                    }
                    //launch 'magnifying glass' click event
                    searchView.findViewById(R.id.search_button).performClick();

                    colleagueFragment.fabPhoneBtnClicked();
                }
            }
        });

        setStatusUpdateClick();
    }

    private void setStatusUpdateClick() {
        toolbarClickableContainer.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disable button so that only one can be triggered
                        v.setEnabled(false);
                        final ExtensionDTO extension = ValtatixApplication.getLoggedInExtension();
                        // to check if profile doesn't exist the popup loader is added
                        if (extension == null || extension.getProfiles() == null || extension.getProfiles().size() <= 0) {
                            final ProgressDialog mProgressDoalog = new ProgressDialog(mainView.getActivity());
                            mProgressDoalog.setMessage(mainView.getContext().getText(R.string.loading));
                            mProgressDoalog.show();
                            extensionProgressDialog = mProgressDoalog;
                            // The request runs on the io scheduler and its results arrive on the
                            // main thread, where the dialog and the container can be changed. Both
                            // callbacks dismiss the dialog and enable the container again.
                            extensionObserver = ValtatixApplication.getAPIClient().getExtension(new RequestConfig(RequestConfig.RequestParam.ALL), ValtatixApplication.getLoggedInKey())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new DisposableSingleObserver<ExtensionDTO>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            mProgressDoalog.dismiss();
                                            v.setEnabled(true);
                                            SubscriberErrorHandler.handleThrowable(mainView.getActivity(), LOG, e);
                                        }

                                        @Override
                                        public void onSuccess(ExtensionDTO t) {
                                            mProgressDoalog.dismiss();
                                            // Enable button again
                                            v.setEnabled(true);
                                            // If the result still has no profiles, nothing opens,
                                            // but okRequest is still reported.
                                            if (t != null && (t.getProfiles() != null && t.getProfiles().size() > 0)) {
                                                ExtensionDTO fullExtension = t;
                                                openProfileActivity(fullExtension);
                                            }
                                            SubscriberErrorHandler.okRequest(mainView.getActivity());

                                        }

                                    });
                        } else {
                            v.setEnabled(true);
                            openProfileActivity(extension);
                        }

                    }
                });
    }

    /**
     * After dispose, neither callback runs, so the dialog is dismissed and the container is
     * enabled again here; otherwise it would stay disabled from the tap.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (extensionObserver != null) {
            extensionObserver.dispose();
            extensionObserver = null;
        }
        if (extensionProgressDialog != null && extensionProgressDialog.isShowing()) {
            extensionProgressDialog.dismiss();
        }
        extensionProgressDialog = null;
        if (toolbarClickableContainer != null) {
            toolbarClickableContainer.setEnabled(true);
        }
        super.onDetachedFromWindow();
    }

    /**
     * In two-pane mode, nothing happens if a profile settings fragment already exists, so repeated
     * taps do not stack panes. Otherwise the fragment gets the extension and a flag to show
     * queues. In single-pane mode, ProfileActivity is started with only the extension.
     */
    public void openProfileActivity(ExtensionDTO extensionDTO) {
        // Two-pane layout check
        if (Utils.criteriaMetForAddingSecondPaneFragment(mainView.getActivity())) {
            if (mainView.getProfileSettingsFragment() != null) {
                return;
            }
            ProfileSettingsFragment profileSettingsFragment = new ProfileSettingsFragment();
            Bundle args = new Bundle();
            args.putSerializable("EXTRA_DATA", extensionDTO);
            args.putSerializable("EXTRA_DATA_SHOW_QUEUE", true);
            profileSettingsFragment.setArguments(args);
            Utils.showSecondPaneFragment((FragmentActivity) mainView.getActivity(), "profilesetingsfragment", profileSettingsFragment, "PROFILESETTINGSFRAGMENT", false);
        }  else {
            Intent i = new Intent(mainView.getActivity(), ProfileActivity.class);
            i.putExtra("EXTRA_DATA", extensionDTO);
            mainView.getActivity().startActivity(i);
        }
    }

    /**
     * Tabs other than COLLEAGUES, CHAT and SERVICES ignore the query, and so does a tab whose
     * fragment is null. Only the colleague fragment also receives the current input type.
     */
    private void searchQuery(String query) {
        switch (mSelectedTab) {
            case COLLEAGUES: {
                ColleagueFragment colleagueFragment = mainView.getColleagueFragment();
                if (colleagueFragment != null) {
                    colleagueFragment.searchQueryAndSetCallview(query, searchView.getInputType());
                }
                break;
            }
            case CHAT: {
                ChatSessionsFragment chatSessionFragment = mainView.getChatSessionFragment();
                if (chatSessionFragment != null) {
                    chatSessionFragment.searchQuery(query);
                }
                break;
            }
            case SERVICES: {
                ServiceFragment serviceFragment = mainView.getServiceFragment();
                if (serviceFragment != null) {
                    serviceFragment.searchQuery(query);
                }
                break;
            }
        }
    }

    /**
     * Sets up the search widget's query, search-click and close listeners.
     */
    private void setupSearchWidget() {

        // Takes the search configuration declared for the hosting activity's component.
        SearchManager searchManager = (SearchManager) mainView.getContext().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(mainView.getActivity().getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Non-empty text hides the active call view and empty text restores it. Every change
            // also runs the search. Returning false lets SearchView continue its default handling.
            @Override
            public boolean onQueryTextChange(String s) {
                if (s != null && !s.isEmpty()) {
                    disableActiveCallView();
                } else {
                    enableActiveCallView();
                }

                searchQuery(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                searchQuery(s);
                return false;
            }
        });
        // When the search expands, it hides the favorites (COLLEAGUES tab only), the status area
        // and the more menu, leaving the search field alone in the toolbar.
        searchView.setOnSearchClickListener(view -> {
            disableActiveCallView();
            if (mSelectedTab == MainActivityFragment.FragmentType.COLLEAGUES) {
                ColleagueFragment colleagueFragment = mainView.getColleagueFragment();
                if (colleagueFragment != null) {
                    colleagueFragment.setFavoritesVisibility(false);
                }
            }
            if (toolbarClickableContainer != null) {
                toolbarClickableContainer.setVisibility(GONE);
            }
            if (moreMenu != null) {
                moreMenu.setVisibility(GONE);
            }
        });

        // On close, the phone FAB and the more menu (when allowed) come back only on the
        // COLLEAGUES tab; the status area always comes back. The input type and icon are reset so
        // the next search starts in text mode. Returning false keeps SearchView's default close
        // behaviour.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                enableActiveCallView();
                if (mSelectedTab == MainActivityFragment.FragmentType.COLLEAGUES) {
                    if(!floatingActionButtonPhone.isShown()){
                        floatingActionButtonPhone.show();
                    }
                    ColleagueFragment colleagueFragment = mainView.getColleagueFragment();
                    if (colleagueFragment != null) {
                        colleagueFragment.searchNotActive();
                        colleagueFragment.setFavoritesVisibility(true);
                    }

                    if (moreMenu != null && moreMenushouldBeVisible) {
                        moreMenu.setVisibility(VISIBLE);
                    }
                }
                if (toolbarClickableContainer != null) {
                    toolbarClickableContainer.setVisibility(VISIBLE);
                }
                searchView.setInputType(InputType.TYPE_CLASS_TEXT);
                floatingActionButtonPhone.setImageResource(R.drawable.ic_dialpad_white_24dp);
                return false;
            }
        });
    }

    /**
     * Has an effect only when the activity interface is an ActiveCallActivity; otherwise it does
     * nothing.
     */
    private void disableActiveCallView() {
        if (mainView instanceof ActiveCallActivity) {
            ((ActiveCallActivity) mainView).disableActiveCallView();
        }
    }

    private void enableActiveCallView() {
        if (mainView instanceof ActiveCallActivity) {
            ((ActiveCallActivity) mainView).enableActiveCallView();
        }
    }

    public void setSelectedTab(MainActivityFragment.FragmentType fragmentType){
        mSelectedTab = fragmentType;
    }

    public void setElementsByFragmentType(MainActivityFragment.FragmentType fragmentType) {

        switch (fragmentType) {
            case COLLEAGUES: {
                // Arguments in order are hideFABPhone, hideFAB, hideMoreMenu, hideSearch,
                // hideVoiceMessagesMenu. COLLEAGUES shows the phone FAB and search, shows the more
                // menu only when allowed, and hides the main FAB and the voicemail menu. HISTORY
                // hides everything except the voicemail menu, and unknown types hide all.
                setStateAndVisibilityForToolbarItemsAndFabBtns(false, true, !moreMenushouldBeVisible, false, true);
                break;
            }
            case CHAT: {
                setStateAndVisibilityForToolbarItemsAndFabBtns(true, false, true, false, true);
                break;
            }

            case SERVICES: {
                setStateAndVisibilityForToolbarItemsAndFabBtns(true, true, true, false, true);
                break;
            }

            case HISTORY: {
                setStateAndVisibilityForToolbarItemsAndFabBtns(true, true, true, true, false);
                break;
            }

            default:
                setStateAndVisibilityForToolbarItemsAndFabBtns(true, true, true, true, true);
        }
    }


    /**
     * An open search is collapsed first. setIconified(true) is called twice around clearFocus, so
     * the widget ends collapsed even when the first call only clears typed text.
     */
    private void setStateAndVisibilityForToolbarItemsAndFabBtns(boolean hideFABPhone, boolean hideFAB, boolean hideMoreMenu, boolean hideSearch, boolean hideVoiceMessagesMenu) {

        forceHideKeyboard();
        if (searchView != null) {
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
                searchView.clearFocus();
                searchView.setIconified(true);
            }

            if(hideSearch) {
                searchView.setVisibility(GONE);
            } else {
                searchView.setVisibility(VISIBLE);
                if(hideFABPhone){
                    // The name hint is used when the phone FAB is hidden. When the phone FAB is
                    // shown, the hint set below overrides it.
                    searchView.setQueryHint(mainView.getContext().getString(R.string.name));
                }
            }
        }

        if (floatingActionButtonPhone != null) {
            if (hideFABPhone) {
                floatingActionButtonPhone.hide();
            } else {
                floatingActionButtonPhone.setImageResource(R.drawable.ic_dialpad_white_24dp);
                floatingActionButtonPhone.show();
                searchView.setQueryHint(mainView.getContext().getString(R.string.list_search_item_hint));
            }
        }

        // The multi FAB is looked up from the activity again on every call instead of reusing the
        // reference from init.
        floatingActionButton = mainView.getActivity().findViewById(R.id.valtatix_multi_fab);
        if (floatingActionButton != null) {
            if (hideFAB) {
                // Clearing listeners before hiding means a hidden FAB keeps no click handler from
                // the previous tab.
                floatingActionButton.clearStates();
                floatingActionButton.hide();
            } else {
                floatingActionButton.show();
            }
        }

        setMoreMenu();
        if (moreMenu != null) {
            if (hideMoreMenu) {
                moreMenu.setVisibility(GONE);
            } else {
                moreMenu.setVisibility(VISIBLE);
            }
        }

        setMoreMenuVoiceMessages();
        if (hideVoiceMessagesMenu) {
            moreMenuVoiceMessages.setVisibility(GONE);
        } else {
            moreMenuVoiceMessages.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the keyboard only when some view has focus, and then restores the active call view
     * that typing in search had hidden.
     */
    protected void forceHideKeyboard() {
        if (mainView != null) {
            View focusedView = mainView.getActivity().getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager inputManager = (InputMethodManager) mainView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                enableActiveCallView();
            }
        }
    }
}
