/*
 * Shows the colleague list in a RecyclerView backed by ColleagueAdapter, with ColleaguePresenter
 * loading the data and handing it back through the view methods (initializeColleagueList,
 * publishContacts, publishFavorites, publishNewBLFStatus). Pull-to-refresh, resume, contentUpdated
 * and a one-time logged-calls download all end in presenter.fetchLists(). Search text from the
 * host arrives through searchQueryAndSetCallview and searchNotActive. These fill the shared number
 * field, which the call view's phone icon dials. When Utils.criteriaMetForAddingSecondPaneFragment
 * holds, suggestions and contact cards go into a second pane; otherwise a contact card opens as
 * ContactCardActivity.
 */
package se.valtatix.android.otg.features.colleague;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.colleague.externalnumber.ExternalNumberPickerActivity;
import se.valtatix.android.otg.features.contact.ContactCardActivity;
import se.valtatix.android.otg.features.contact.ContactCardFragment;
import se.valtatix.android.otg.module.expandableview.ValtatixExpandableView;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;
import se.valtatix.android.otg.shared.holders.LiveCallViewHolder;
import se.valtatix.android.otg.shared.holders.LiveViewHolder;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.CustomerUtils;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixEmptyView;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.FavoriteDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.util.RequestConfig;

public class ColleagueFragment extends MainActivityFragment implements ColleagueContract.AdapterActions, ColleagueContract.View, ValtatixEmptyView.ValtatixEmptyviewListener {

    public static String FRAGMENT_TAG = "COLLEAGUES_FRAGMENT";
    /**
     * Used both when showing the suggestions pane and when publishNewBLFStatus looks it up in the
     * child fragment manager because the suggestionsFragment field is null.
     */
    private static final String SUGGESTIONS_FRAGMENT_TAG = "SUGGESTIONS_FRAGMENT";

    private final Logger LOG = LoggerFactory.getLogger(ColleagueFragment.class);
    @BindView(R.id.colleague_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.expandable_content)
    ValtatixExpandableView callview;
    @BindView(R.id.callview_phoneicon)
    FloatingActionButton callviewPhoneicon;
    @BindView(R.id.callview_title)
    ValtatixTextView callviewTitle;
    @BindView(R.id.title_for_header)
    ValtatixTextView titleForHeader;
    @BindView(R.id.title_for_header_container)
    View titleForHeaderContainer;
    @BindView(R.id.valtatix_empty_view)
    ValtatixEmptyView valtatixEmptyView;
    @BindView(R.id.number_from_searchview)
    ValtatixTextView textviewNumberFromSearchview;
    private ColleagueAdapter mAdapter;
    private ColleagueContract.Presenter mColleaguePresenter;
    /**
     * Query text that contained a digit (or came in search mode 3), dialed by the call view's
     * phone icon; searchNotActive sets it to an empty string.
     */
    private String number;
    /**
     * Call button from the host activity's layout, not this fragment's, so it is null when the
     * activity has no such view.
     */
    private FloatingActionButton floatingActionCall;
    /**
     * Extension of the contact card opened most recently from an Extension row;
     * publishNewBLFStatus pushes it to contactCardFragment again.
     */
    private ExtensionDTO currentExtension;
    /**
     * Kept from the last publishFavorites call so setFavoritesVisibility can hide the group by its
     * title.
     */
    ColleagueGroup groupFavorites;
    private Unbinder unbinder;
    /**
     * Assigned only when a contact card opens in the second pane.
     */
    private ContactCardFragment contactCardFragment;
    /**
     * Remains null unless setSuggestionsFragment finds the second-pane criteria met.
     */
    private SuggestionsFragment suggestionsFragment = null;

    public ColleagueFragment() {

    }

    public static Fragment newInstance() {
        return new ColleagueFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built once per fragment instance, before any view exists, and is only
        // initialized in onViewCreated once the bound views are available.
        mColleaguePresenter = new ColleaguePresenter(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_colleague, container, false);
        // The Unbinder is released in onDestroyView, after which the @BindView fields may no
        // longer be used; several callbacks below null-check them for that reason.
        unbinder = ButterKnife.bind(this, rootView);

        floatingActionCall = (FloatingActionButton) getActivity().findViewById(R.id.fab_callbtn);

        // Runs before onViewCreated initializes the presenter, so the suggestions pane reference
        // is already set when list data comes back.
        setSuggestionsFragment();

        if (valtatixMainToolbar != null) {
            valtatixMainToolbar.setElementsByFragmentType(FragmentType.COLLEAGUES);
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // On API 21 and up the list joins nested scrolling. Below that it is disabled, and below
        // KITKAT_WATCH the list also gets bottom padding equal to the app bar's current height (0
        // when the bar is absent).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRecyclerView.setNestedScrollingEnabled(true);
        } else {
            mRecyclerView.setNestedScrollingEnabled(false);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                Integer appBarHeight = 0;

                if (getActivity().findViewById(R.id.app_bar_layout) != null)
                    appBarHeight = getActivity().findViewById(R.id.app_bar_layout).getHeight();

                mRecyclerView.setPadding(0, 0, 0, appBarHeight);
            }
        }
        mRecyclerView.setHasFixedSize(false);
        // On every scroll the listener toggles the FAB by direction, re-enables pull-to-refresh
        // when the list rests at its very top, and updates the floating group header.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Called before the null check because it only touches the activity's FAB, not
                // views bound to this fragment.
                handleFABCallbuttonOnScrollVisibility(dy);
                if (mRecyclerView == null) {
                    return;
                }
                if (mRecyclerView.getChildCount() > 0) {
                    int firstItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    // False only when position 0 is the first visible item and its top edge is
                    // exactly 0. For example, position 0 with top at -12 still counts as not
                    // visible, so refresh is not re-enabled.
                    boolean firstItemIsNotVisible = mRecyclerView.getChildAt(0).getTop() != 0 || firstItemPosition != 0;

                    // This listener only enables refreshing. Disabling happens in the refresh
                    // listener, so the layout stays disabled while a refresh is running.
                    if (!firstItemIsNotVisible && !mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setEnabled(true);
                    }
                    showOverlayHeader(firstItemPosition);
                } else {
                    if (!mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setEnabled(true);
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        // The adapter receives the base class's call view and this fragment as its AdapterActions;
        // it is also registered with the base class through setFilterable.
        mAdapter = new ColleagueAdapter(getCallView(), null, this);
        setFilterable(mAdapter);
        mRecyclerView.setAdapter(mAdapter);

        setupEmptyState();

        // Disabling the layout on refresh blocks a second pull until initializeColleagueList
        // re-enables it with the new data.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setEnabled(false);
                    refreshContent();
                }
            }
        });

        // Text longer than 6 characters is normalized with the logged-in country code and dialed
        // if that produces a number. Shorter text, such as "1234", or a failed normalization dials
        // the raw text unchanged.
        callviewPhoneicon.setOnClickListener(clickedView -> {
            if (number != null && number.length() > 6) {
                NumberDTO numberDTO = Utils.createNumberDTO(number, Utils.getLoggedInCountryCode());

                if (numberDTO != null && numberDTO.getNumber() != null) {
                    ContactHelper.performCall((ValtatixActivity) getActivity(), numberDTO.getNumber(), false);
                    return;
                }
            }
            ContactHelper.performCall((ValtatixActivity) getActivity(), number, false);
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a full list fetch and the presenter's periodic BLF update; both
        // runnables do nothing once the fragment has no activity.
        mPresenterFetchListsAction.run();
        mPresenterActions.run();
    }

    /**
     * A positive dy (content moving up as the user scrolls down) hides the FAB, and a negative dy
     * shows it. A dy of 0 leaves it as it is, and nothing happens when the activity has no FAB.
     */
    private void handleFABCallbuttonOnScrollVisibility(int dy) {
        if (floatingActionCall != null) {
            // The user is scrolling down
            if (dy > 0) {
                if (floatingActionCall.isShown()) {
                    floatingActionCall.hide();
                }
            } else if (dy < 0) {
                if (!floatingActionCall.isShown()) {
                    floatingActionCall.show();
                }
            }
        }
    }

    /**
     * Shows the title of the group that owns the first visible row. It is hidden when that row is
     * a group header itself, since the row already shows the title, or when the adapter gives no
     * group name. An IndexOutOfBoundsException from the adapter lookups is logged and also hides
     * it.
     */
    private void showOverlayHeader(int firstItemPosition) {
        try {
            Object item = mAdapter.getItemFromPosition(firstItemPosition);

            if(item instanceof RecyclerViewGroup){
                titleForHeaderContainer.setVisibility(View.GONE);
            } else {
                String groupName = mAdapter.getGroupNameFromPosition(firstItemPosition);
                if (groupName != null) {
                    titleForHeaderContainer.setVisibility(View.VISIBLE);
                    titleForHeader.setText(groupName);
                } else {
                    titleForHeaderContainer.setVisibility(View.GONE);
                }
            }
        } catch (IndexOutOfBoundsException e){
            LOG.warn("ShowOverlayHeader IndexOutOfBoundsException " + e);
            if(titleForHeaderContainer != null)
                titleForHeaderContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Clicking the empty view's interactive section calls back onValtatixEmptyviewBtnClick on this
     * fragment.
     */
    private void setupEmptyState() {
        valtatixEmptyView.setupInteractiveSection(this, getString(R.string.colleagues_invite_external_title));
        valtatixEmptyView.setTitle(getString(R.string.colleagues_emptystate_title));
        valtatixEmptyView.setDescription(getString(R.string.colleagues_invite_external_description));
        valtatixEmptyView.setImage(R.drawable.empty_state_duo);
    }

    /**
     * Reached from pull-to-refresh and from the logged-calls subscriber; does nothing while the
     * presenter is null.
     */
    public void refreshContent() {
        if (mColleaguePresenter != null) {
            mColleaguePresenter.fetchLists();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scroll listener dereferences bound views, so it is removed before the views are
        // unbound.
        mRecyclerView.clearOnScrollListeners();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Presenter setup waits until the view exists so that its callbacks can reach the bound
        // views and the adapter.
        if (mColleaguePresenter != null)
            mColleaguePresenter.initialize();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Passes the swipe layout to the base class so that a refresh indicator still running is
        // ended while the fragment is paused.
        terminateRefreshing(mSwipeRefreshLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Refreshes the BLF state of the visible rows, the suggestions pane and the open contact card.
     */
    @Override
    public void publishNewBLFStatus(final List<ExtensionDTO> statuses) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // Only rows between the first and last visible layout positions are refreshed. A holder
        // can match both view holder types, so the two checks are independent. With an empty list
        // both positions are RecyclerView.NO_POSITION (-1), the loop runs once, and no holder is
        // found.
        for (int currentPos = firstVisibleItem; currentPos <= lastVisibleItem; currentPos++) {
            final RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForLayoutPosition(currentPos);
            if (holder != null && holder instanceof LiveViewHolder) {

                ((LiveViewHolder) holder).updateBLF();
            }
            if ((holder != null && holder instanceof LiveCallViewHolder)) {
                ((LiveCallViewHolder) holder).setPhoneIcon();
            }
        }

        // Prefers the stored reference and falls back to a tag lookup in the child fragment
        // manager; when neither exists, no suggestions pane is updated.
        if (suggestionsFragment != null) {
            suggestionsFragment.updateBLF();
        } else {
            SuggestionsFragment suggestionsFragmentFromTag = (SuggestionsFragment) getChildFragmentManager().findFragmentByTag(SUGGESTIONS_FRAGMENT_TAG);
            if (suggestionsFragmentFromTag != null)
                suggestionsFragmentFromTag.updateBLF();
        }

        // The open card is refreshed only when it was opened from an Extension row, because only
        // that path sets currentExtension.
        if (contactCardFragment != null && currentExtension != null) {
            contactCardFragment.updateContent(currentExtension);
        }
    }

    /**
     * When the second pane is in use and the first group's title equals the suggestions string
     * (ignoring case), that group is removed from both the order list and the map in place. The
     * main list then omits it, and its first item, cast to TopListItem, fills the suggestions
     * pane.
     */
    private void initializeSuggestionsFragment(ArrayList<RecyclerViewGroup> groupOrder, HashMap<RecyclerViewGroup, List<PresentableItem>> groupedItems) {
        if (suggestionsFragment != null && Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {
            if (groupOrder != null && groupOrder.size() != 0 && groupOrder.get(0).getTitle().equalsIgnoreCase(getString(R.string.suggestions))) {
                // remove(0) returns the group object, which is then the key used to remove its
                // items from the map.
                List<PresentableItem> presentableTopList = groupedItems.remove(groupOrder.remove(0));
                if (presentableTopList != null && presentableTopList.size() > 0) {
                    suggestionsFragment.setupView(((TopListItem) presentableTopList.get(0)).getmTopList());
                }
            }
        }
    }

    /**
     * When suggestions are not hidden and the first group is a ColleagueGroup whose first item is
     * an Extension, an untitled, non-expandable RecyclerViewGroup is inserted at index 0 of that
     * group's items.
     */
    private void addEmptyListItemIfNeeded(ArrayList<RecyclerViewGroup> groupOrder,
            HashMap<RecyclerViewGroup, List<PresentableItem>> groupedItems, boolean suggestionsHidden) {
        if (!suggestionsHidden && groupOrder != null && groupOrder.size() > 0 && groupOrder.get(0) instanceof ColleagueGroup) {
            if (groupedItems != null && groupedItems.get(groupOrder.get(0)).size() > 0
                    && groupedItems.get(groupOrder.get(0)).get(0) instanceof Extension) {
                RecyclerViewGroup emptyItem = new RecyclerViewGroup("");
                emptyItem.setExpandable(false);
                groupedItems.get(groupOrder.get(0)).add(0, emptyItem);
            }
        }
    }

    /**
     * Fills the list with the given groups and items.
     */
    @Override
    public void initializeColleagueList(final ColleagueListViewItems colleagueListViewItems, boolean suggestionsHidden) {
        // The suggestions group must be removed first, so that the empty-item check below looks at
        // the group that ends up first in the main list.
        initializeSuggestionsFragment(colleagueListViewItems.getmGroupOrder(), colleagueListViewItems.getmGroupedItems());
        addEmptyListItemIfNeeded(colleagueListViewItems.getmGroupOrder(), colleagueListViewItems.getmGroupedItems(), suggestionsHidden);

        // Items and order are both replaced before notifyDataSetChanged, so the adapter never
        // renders one without the other.
        mAdapter.setItems(colleagueListViewItems.getmGroupedItems());
        mAdapter.setGroupOrder(colleagueListViewItems.getmGroupOrder());
        mAdapter.notifyDataSetChanged();
        publishEmptyState();
        // Ends the pull-to-refresh spinner and re-enables the gesture that onRefresh disabled.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.clearAnimation();
        }

        // Logged calls are downloaded at most once per fragment instance, and only when the API
        // cache holds none for the logged-in key. When they arrive, refreshContent fetches the
        // lists again, and the flag keeps that second pass from downloading again.
        if (ValtatixApplication.getAPIClient().getCache().getLoggedCalls(ValtatixApplication.getLoggedInKey()).size() == 0 && !alreadyFetchedLoggedCalls) {
            getLoggedCalls();
            alreadyFetchedLoggedCalls = true;
        }
    }

    private void getLoggedCalls() {
        Flowable<List<LoggedCallDTO>> flowable = ValtatixApplication.getAPIClient().getLoggedCalls(
                ValtatixApplication.getLoggedInKey(), new RequestConfig(RequestConfig.RequestParam.CONTACT), null, null);

        // The request runs on the io scheduler and delivers on the main thread. The Disposable
        // goes to the base class through handleSubscription. onError and onComplete do nothing.
        handleSubscription(flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<LoggedCallDTO>>() {
                    @Override
                    public void onNext(List<LoggedCallDTO> loggedCalls) {
                        refreshContent();
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * An instance field, so a newly created fragment instance can trigger the logged-calls
     * download again.
     */
    boolean alreadyFetchedLoggedCalls = false;

    /**
     * The empty view replaces the list when the adapter is missing or has no visible groups.
     * Nothing changes when the views are unbound (null), such as after onDestroyView.
     */
    public void publishEmptyState() {
        if (valtatixEmptyView != null && mSwipeRefreshLayout != null) {
            if (mAdapter != null && mAdapter.hasVisibleGroups()) {
                valtatixEmptyView.display(false);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            } else {
                valtatixEmptyView.display(true);
                mSwipeRefreshLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts to the UI thread through the activity and skips silently when the fragment is
     * detached.
     */
    Runnable mPresenterFetchListsAction = () -> {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (mColleaguePresenter != null) {
                    mColleaguePresenter.fetchLists();
                }
            });
        }
    };

    Runnable mPresenterActions = () -> {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (mColleaguePresenter != null) {
                    mColleaguePresenter.updateBLFPeriodically();
                }
            });
        }
    };

    /**
     * Refetches the lists after their content has changed.
     */
    @Override
    public void contentUpdated() {
        if (mColleaguePresenter != null) {
            mColleaguePresenter.fetchLists();
        }
    }

    @Override
    public void publishContacts(final ColleagueGroup contactGroup, final List<PresentableItem> contacts) {
        // Adds the contacts group with null as the adapter's third argument, then rechecks the
        // empty state.
        mAdapter.addNewGroup(contactGroup, contacts, null);
        publishEmptyState();
    }

    @Override
    public void publishFavorites(final ColleagueGroup favoritesGroup, final List<PresentableItem> favorites) {
        // Stored even when favorites is null or empty, so setFavoritesVisibility still has the
        // group's title.
        groupFavorites = favoritesGroup;
        if (favorites != null && favorites.size() > 0) {
            // True when the adapter's first row belongs to the group named by the localized
            // suggestions string; the value is passed to addNewGroup as its third argument.
            boolean suggestionsFragmentExisting = mAdapter.getItemCount() > 0 &&
                    mAdapter.getGroupNameFromPosition(0).equals(getAppContext().getString(R.string.suggestions));

            mAdapter.addNewGroup(favoritesGroup, favorites, suggestionsFragmentExisting);
            publishEmptyState();
        }
    }

    @Override
    public void showChat(final ExtensionDTO extensionDTO) {
        // A chat opens only when both the logged-in extension and the target have a chat user key;
        // otherwise the call has no effect.
        ExtensionDTO loggedInExtension = ValtatixApplication.getLoggedInExtension();
        if (loggedInExtension != null && loggedInExtension.getChatUserKey() != null) {
            if (extensionDTO != null && extensionDTO.getChatUserKey() != null) {
                openChatSession(extensionDTO);
            }
        }
    }

    private void openChatSession(final ExtensionDTO extensionDTO) {
        // Nothing happens when no main view is available.
        if (hasMainView()) {
            getMainView().changeToChatSession(extensionDTO);
        }
    }

    @Override
    public void showDetailView(PresentableItem contact) {

        // Extension rows open a card only when they carry a contact, and they are also remembered
        // for BLF refreshes. Favorite rows go through showFavorite, and Contact rows open a card
        // directly. The screen-name strings are passed on to the second-pane helper.
        if (contact != null && contact instanceof Extension) {

            ExtensionDTO extensionDTO = ((Extension) contact).getExtensionDTO();
            if (extensionDTO != null && extensionDTO.getContact() != null) {
                currentExtension = extensionDTO;
                openContactcard(currentExtension, "contactcardwithextensionfromcolleague");

            }
        } else if (contact != null && contact instanceof Favorite) {

            Favorite favorite = (Favorite) contact;
            if (favorite.getContact() != null) {
                showFavorite(favorite.getFavorite());
            }

        } else if (contact != null && contact instanceof Contact) {
            openContactcard(((Contact) contact).getContact(), "contactcardwithcontactdtofromcolleague");
        }
    }

    public void showFavorite(FavoriteDTO favoriteDTO) {
        // Only contact and extension favorites open a card; any other type leaves this switch
        // without action.
        switch (favoriteDTO.getType()) {
            case contact: {
                openContactcard(favoriteDTO.getContact(), "contactcardwithcontactfromcontactfavorite");
                break;
            }
            case extension: {
                openContactcard(favoriteDTO.getExtension(), "contactcardwithcontactfromextensionfavorite");
                break;
            }
        }
    }

    /**
     * In single-pane mode the item is sent to ContactCardActivity as the "DATA" extra with request
     * code 1. In two-pane mode a new ContactCardFragment gets the same "DATA" argument plus
     * SHOW_BACKBUTTON, and it replaces the previously stored contactCardFragment reference.
     */
    private void openContactcard(Serializable contact, String screenName) {
        if (!Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {
            final Intent intent = new Intent(getActivity(), ContactCardActivity.class);
            intent.putExtra("DATA", contact);
            startActivityForResult(intent, 1);
        } else {
            Bundle args = new Bundle();
            args.putSerializable("DATA", contact);
            args.putSerializable("SHOW_BACKBUTTON", true);
            contactCardFragment = new ContactCardFragment();
            contactCardFragment.setArguments(args);
            Utils.addSecondPaneFragment(getActivity(), screenName, contactCardFragment, ContactCardFragment.FRAGMENT_TAG, 1);
        }
    }

    /**
     * The pane receives this fragment both as its mActionInterface and as a listener, so its
     * actions come back through the same AdapterActions methods the list uses.
     */
    public void setSuggestionsFragment() {
        if (Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {
            suggestionsFragment = new SuggestionsFragment();
            suggestionsFragment.mActionInterface = this;
            suggestionsFragment.addListener(this);

            Utils.showSecondPaneFragment(getActivity(), "suggestionfragmentfromcolleaguefragment", suggestionsFragment, SUGGESTIONS_FRAGMENT_TAG, true);
        }
    }

    @Override
    public synchronized void changeCollapsedGroups(String groupName, boolean expand) {
        // A collapse adds the group name, creating the set when none is stored; an expand removes
        // it. A fresh HashSet copy is always written back, so the set that was read is never
        // stored itself. For example, collapsing "Favorites" with nothing stored saves
        // {"Favorites"}, and expanding with nothing stored saves an empty set.
        Set<String> collapsedGroups = ValtatixApplication.getUserSettings().getCollapsedGroups(ValtatixApplication.getLoggedInKey());
        if (expand) {
            if (collapsedGroups != null) {
                collapsedGroups.remove(groupName);
            }
        } else {
            if (collapsedGroups == null) {
                collapsedGroups = new HashSet<>();
            }
            collapsedGroups.add(groupName);
        }
        ValtatixApplication.getUserSettings().setCollapsedGroups(ValtatixApplication.getLoggedInKey(),
                collapsedGroups != null ? new HashSet<>(collapsedGroups) : new HashSet<>());
    }

    public void searchQueryAndSetCallview(String query, int searchMode) {
        super.searchQuery(query);
        textviewNumberFromSearchview.setText(query);

        // The call view expands for search mode 3 or for any query containing a digit. For example
        // "anna2" expands it, while "anna" collapses it and leaves number unchanged.
        if (searchMode == 3 || query.matches(".*\\d+.*")) {

            // The title is hidden for an empty query; since an empty query has no digit, that only
            // happens in search mode 3.
            if(query.length() > 0){
                callviewTitle.setVisibility(View.VISIBLE);
            } else {
                callviewTitle.setVisibility(View.GONE);
            }

            callview.expand();

            number = query;

            setPhoneiconEnabledByvalueFromTextfield();
        } else {
            callview.collapse();
        }
        // Rechecked after every query because the base search can change which groups are visible.
        publishEmptyState();
    }

    public void setFavoritesVisibility(boolean visible) {
        // Does nothing until publishFavorites has run at least once.
        if (groupFavorites != null) {
            mAdapter.setGroupHidden(groupFavorites.getTitle(), !visible);
        }
    }

    public void searchNotActive() {
        if (callview != null) {
            callview.collapse();
        }

        // Cleared so the phone icon cannot dial an old query after the search closes.
        number = "";
        if (textviewNumberFromSearchview != null) {
            textviewNumberFromSearchview.setText("");
        }

        setPhoneiconEnabled(false);
        publishEmptyState();
    }

    public void fabPhoneBtnClicked() {
        // The icon state is set from the current number before expanding, so an empty number shows
        // a disabled grey icon.
        setPhoneiconEnabledByvalueFromTextfield();
        callview.expand();
    }

    /**
     * Called with true by setPhoneiconEnabledByvalueFromTextfield and with false by
     * searchNotActive.
     */
    private void setPhoneiconEnabled(boolean enabled) {
        if (callviewPhoneicon != null) {
            callviewPhoneicon.setEnabled(enabled);
            callviewPhoneicon.setBackgroundTintList(ColorStateList.valueOf(getResources()
                    .getColor(R.color.app_green)));
        }
    }

    private void setPhoneiconEnabledByvalueFromTextfield() {
        if (callviewPhoneicon != null) {
            // Enabled only for a non-empty number; otherwise the icon is disabled and tinted light
            // grey.
            if (number != null && number.length() > 0) {
                setPhoneiconEnabled(true);
            } else {
                callviewPhoneicon.setEnabled(false);
                callviewPhoneicon.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.app_light_grey)));
            }
        }
    }

    @Override
    public void onValtatixEmptyviewBtnClick() {
        // Only for isFlowAndAdmin users: READ_CONTACTS is requested through RxPermissions, and
        // only when it is granted does the external number picker open, with request code 2. A
        // denial does nothing.
        if (CustomerUtils.isFlowAndAdmin()) {
            new RxPermissions(getActivity()).request(android.Manifest.permission.READ_CONTACTS)
                    .subscribe(granted -> {
                        if (granted) {
                            Intent intent = new Intent(getActivity(), ExternalNumberPickerActivity.class);
                            intent.putExtra("EXTRA_HEADER_TEXT", getString(R.string.pick_telephone_number));
                            startActivityForResult(intent, 2);
                        }
                    });
        }
    }

    @Override
    public void handleSubscription(Disposable disposable) {
        // Both subscription methods delegate to the base class unchanged.
        super.handleSubscription(disposable);
    }

    @Override
    public void removeSubscription(Disposable disposable) {
        super.removeSubscription(disposable);
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public Context getAppContext() {
        // Returns null when the fragment has no activity; publishFavorites uses this to read the
        // suggestions string.
        if (getActivity() != null) {
            return getActivity().getApplicationContext();
        }
        return null;
    }
}
