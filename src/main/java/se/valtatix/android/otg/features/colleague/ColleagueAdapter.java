/*
 * Drives the colleague list as a grouped, expandable RecyclerView adapter. Its rows are group
 * headers, one horizontal top list of suggestions, and colleague or contact entries. Groups are
 * added or replaced through addNewGroup, which keeps both order lists and both item maps in step
 * and then re-runs the active filter or notifies the view. While filtering, phone book contacts
 * matching the query are appended as an extra group. Each bound row stores its item as the view
 * tag, and the click listeners read it back to toggle a header, select an entry or place a call.
 */
package se.valtatix.android.otg.features.colleague;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.module.expandableview.ValtatixExpandableInterface;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.ExpandableAdapter;
import se.valtatix.android.otg.module.telavoxadapter.grouped.GroupedAdapter;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.shared.data.CommonEnums;
import se.valtatix.android.otg.shared.holders.LiveCallViewHolder;
import se.valtatix.android.otg.shared.holders.LiveViewHolder;
import se.valtatix.android.otg.shared.listeners.CallInterface;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.api.internal.dto.ContactDTO;

public class ColleagueAdapter extends ExpandableAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(ColleagueAdapter.class);

    /**
     * Call handler shared by every colleague row's call button and by the top list adapter.
     */
    private CallInterface mCallInterface;

    /**
     * Receives row selections and is also handed to the top list adapter.
     */
    private ColleagueContract.AdapterActions mActionInterface;

    public ColleagueAdapter(CallInterface callInterface,
                            HashMap<RecyclerViewGroup, List<PresentableItem>> groups,
                            ColleagueContract.AdapterActions actions) {
        // The action object is passed as both the first and the third parent argument.
        super(actions, groups, actions);
        mCallInterface = callInterface;
        mActionInterface = actions;
    }

    // extra handling of "instructed at top"
    public synchronized void addNewGroup(ColleagueGroup group, List<PresentableItem> items, Boolean instructedAtTop) {
        // Inserts a new group or replaces an existing one. Nothing happens until the unfiltered
        // map exists. For an existing group, a null item list leaves everything unchanged.
        // Replacement puts the new group object into each order list wherever a title matches, so
        // it keeps its slot. Each shared collection is locked on its own while it changes.
        if (mUnchangedItems == null) {
            return;
        }

        boolean groupExistsAlready;
        groupExistsAlready = mUnchangedItems.containsKey(group);
        if (groupExistsAlready) {
            if (items != null) {
                // Update existing group
                if (mGroupOrder != null) {
                    synchronized (mGroupOrder) {
                        for (int i = 0; i < mGroupOrder.size(); i++) {
                            if (mGroupOrder.get(i) != null && mGroupOrder.get(i).getTitle() != null && mGroupOrder.get(i).getTitle().equals(group.getTitle())) {
                                mGroupOrder.remove(i);
                                mGroupOrder.add(i, group);
                            }
                        }
                    }
                }
                if (mUnchangedGroupOrder != null) {
                    synchronized (mUnchangedGroupOrder) {
                        for (int i = 0; i < mUnchangedGroupOrder.size(); i++) {
                            if (mUnchangedGroupOrder.get(i) != null && mUnchangedGroupOrder.get(i).getTitle() != null && mUnchangedGroupOrder.get(i).getTitle().equals(group.getTitle())) {
                                mUnchangedGroupOrder.remove(i);
                                mUnchangedGroupOrder.add(i, group);
                            }
                        }
                    }
                }

                // Removing before putting leaves the map keyed by the new group object, not just
                // holding its new list; the filtered map below is handled the same way.
                mUnchangedItems.remove(group);
                mUnchangedItems.put(group, items);

                synchronized (mGroupedItems) {
                    mGroupedItems.remove(group);
                    mGroupedItems.put(group, items);
                }

                // With an active filter, the filter is run again so the displayed rows are rebuilt
                // from the updated data instead of being shown unfiltered.
                if (mCurrentFiltration != null && !mCurrentFiltration.isEmpty()) {
                    getFilter().filter(mCurrentFiltration);
                } else {
                    notifyDataSetChanged();
                }
            }
        } else {
            synchronized (mGroupedItems) {
                mGroupedItems.put(group, items);
            }

            if(group.getGroupType() == ColleagueGroup.COLLEAGUE_GROUP_TYPE.Favorites) {
                // Favorites go to index 1 when instructedAtTop is true and to index 0 otherwise,
                // in both order lists alike; any other group is appended at the end.
                final int favoritesLocation = (instructedAtTop!=null && instructedAtTop)?1:0;
                synchronized (mGroupOrder) {
                    mGroupOrder.add(favoritesLocation, group);
                }
                synchronized (mUnchangedGroupOrder) {
                    mUnchangedGroupOrder.add(favoritesLocation, group);
                }
            } else {
                synchronized (mGroupOrder) {
                    mGroupOrder.add(group);
                }
                synchronized (mUnchangedGroupOrder) {
                    mUnchangedGroupOrder.add(group);
                }
            }

            mUnchangedItems.put(group, items);

            // A null item list counts as zero inserted rows.
            int itemCount = 0;
            if (items != null) {
                itemCount = items.size();
            }

            // Runs last, once the group is in every list and map. The notified range covers the
            // group's items only.
            notifyItemRangeInserted(this.getStartPositionForGroup(group), itemCount);
        }
    }


    /**
     * Returns the title of the group that owns an adapter position, or null past the end. c counts
     * the rows already passed. A visible group that is not hidden adds one header row, an expanded
     * one adds its items, and hidden groups add nothing. Example: A is expanded with 3 items, then
     * B with 2. Position 0 is A's header. Positions 1 to 3 fall in A because 3 + 1 > position.
     * Position 4 is B's header, 5 and 6 are B's items, and 7 gives null.
     */
    public synchronized String getGroupNameFromPosition(int position) {

        if (mGroupOrder == null) {
            return null;
        }

        synchronized (mGroupOrder) {
            int c = 0;
            for (int i = 0; i < mGroupOrder.size(); i++) {
                RecyclerViewGroup group = mGroupOrder.get(i);

                if (position == c && group.isVisible() && !group.isHidden()) {
                    return mGroupOrder.get(i).getTitle();

                } else if (!group.isHidden()) {
                    if (group.isVisible()) {
                        c++;
                    }

                    if (group.isExpanded()) {
                        // A group absent from the filtered map counts as empty, so it adds no item
                        // rows and never matches through its items.
                        int groupSize = mGroupedItems.get(group) != null ? mGroupedItems.get(group).size() : 0;
                        if (groupSize > 0 && groupSize + c > position) {
                            return group.getTitle();
                        }
                        c += groupSize;
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected int displayContactsOnFilter(CharSequence constraint, Map<RecyclerViewGroup, List<PresentableItem>> groupedItems, int itemCounter, ArrayList<RecyclerViewGroup> groupOrder) {
        // Adds phone book results only when the current filter text has at least 3 characters;
        // shorter queries return the counter unchanged. Example: a counter of 10 with 4 matching
        // phone contacts returns 14, with the new group placed last in the order.
        if(!mCurrentFiltration.isEmpty() && mCurrentFiltration.length() >= 3) {
            List<PresentableItem> phoneContacts = new ArrayList<>();
            ContactHelper.getPhoneTelephoneBookContacts(ValtatixApplication.getAppContext(), constraint.toString(), phoneContacts);
            if(!phoneContacts.isEmpty()) {

                //Fetch string resource and post to group
                RecyclerViewGroup items = new RecyclerViewGroup(ValtatixApplication.getAppContext().getString(R.string.title_phone_book));
                if (constraint != null && constraint.length()>0) {
                    items.setHidden(false);
                    items.setExpanded(true);
                }
                groupedItems.put(items, phoneContacts);
                itemCounter += phoneContacts.size();
                groupOrder.add(items);
            }
        }
        return itemCounter;
    }

    /**
     * Builds one of three row kinds by view type: 0 gives a group header, 9 the top list, and any
     * other value a colleague row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 0 is a group header, 9 is the top list
        if (viewType == 0) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.valtatix_recyclerview_header, parent, false);

            // The header toggles first and then reads the new state. Expanded turns the arrow to 0
            // degrees and collapsed to -90, each over 200 ms, matching the rotation set while
            // binding. A header that is not expandable leaves the icon untouched.
            headerView.setOnClickListener(v -> {
                RecyclerViewGroup header = (RecyclerViewGroup) v.getTag();
                toggleCollapsed(header);

                ImageView img = (ImageView) v.findViewById(R.id.toggle_icon);
                if (header.isExpandable() && header.isExpanded()) {
                    img.animate().rotation(0).setDuration(200);
                    img.setVisibility(View.VISIBLE);
                } else if (header.isExpandable() && !header.isExpanded()) {
                    img.setVisibility(View.VISIBLE);
                    img.animate().rotation(-90).setDuration(200);
                }
            });
            return new GroupViewHolderFavourite(headerView);
        } else if (viewType == 9) {
            View TopView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestions_list, parent, false);
            return new TopListViewHolder(TopView);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_colleague_item, parent, false);
            final ColleagueViewHolder holder = new ColleagueViewHolder(view);

            view.setOnClickListener(v -> {
                // The tag is the item set in onBindViewHolder, so a click selects whatever is
                // bound to the row at that moment.
                ColleagueItem item = (ColleagueItem) v.getTag();

                selectAndShowItem(item, mActionInterface);
            });

            return holder;
        }
    }

    /**
     * Fetches the item for the position and fills the holder made for its kind; a null item binds
     * nothing. The casts rely on onCreateViewHolder having produced the matching holder type for
     * each item kind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        PresentableItem item = getItemFromPosition(pos);

        if(item != null) {
            if (item instanceof RecyclerViewGroup) {
                RecyclerViewGroup group = (RecyclerViewGroup) item;

                GroupViewHolderFavourite mHolder = (GroupViewHolderFavourite) holder;
                mHolder.title.setText(group.getTitle());

                // Rotation is set without animation so a recycled header shows its current state
                // at once.
                if (group.isExpandable()) {
                    if (group.isExpanded()) {
                        mHolder.toggle_icon_optional.setVisibility(View.VISIBLE);
                        mHolder.toggle_icon_optional.setRotation(0);
                    } else {
                        mHolder.toggle_icon_optional.setVisibility(View.VISIBLE);
                        mHolder.toggle_icon_optional.setRotation(-90);
                    }
                } else {
                    mHolder.toggle_icon_optional.setVisibility(View.GONE);
                }

                // The favorites header is recognised by comparing its title with the localized
                // favorites string. It gets the star and a micro left margin; any other header
                // hides the star and uses a medium margin.
                if(group.getTitle().equals(ValtatixApplication.getAppContext().getString(R.string.favorites_title))) {
                    mHolder.star_icon.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mHolder.title.getLayoutParams();
                    layoutParams.leftMargin = ValtatixApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.margin_micro);
                    mHolder.title.setLayoutParams(layoutParams);
                } else {
                    mHolder.star_icon.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mHolder.title.getLayoutParams();
                    layoutParams.leftMargin = ValtatixApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.margin_medium);
                    mHolder.title.setLayoutParams(layoutParams);
                }

                // This tag is what the header click listener casts back to a group before toggling
                // it.
                mHolder.getView().setTag(item);
            } else if (item instanceof TopListItem) {
                TopListItem topListItem = (TopListItem) item;
                TopListViewHolder topListViewHolder = (TopListViewHolder) holder;

                topListViewHolder.setupView(topListItem.getmTopList());
            } else {
                //Non group have details!
                ColleagueItem detail = (ColleagueItem) item;
                // Any item that is neither a group nor a top list item is treated as a colleague
                // item.
                ColleagueViewHolder mHolder = (ColleagueViewHolder) holder;

                mHolder.setView(detail);
                mHolder.getView().setTag(item);

                // The selected background is applied only to rows whose contact has a key.
                if (detail.getContact() != null && detail.getContact().getKey() != null) {
                    setSelectedBackground(
                            detail.getContact().getKey(), mHolder.getView());
                }
            }
        }
    }


    /**
     * Hosts the horizontal suggestions strip, which stays hidden from creation until setupView is
     * called with data.
     */
    public class TopListViewHolder extends LiveViewHolder implements ValtatixExpandableInterface {

        @BindView(R.id.suggestions_list)
        RecyclerView suggestionsList;

        private View mView;
        private TopListAdapter mAdapter;

        public TopListViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            mView = view;

            mView.setVisibility(View.GONE);

            // The nested adapter reports expansion back to this holder, and onExpanded(int) then
            // scrolls the strip.
            mAdapter = new TopListAdapter(mCallInterface, mActionInterface);
            mAdapter.setExpandedListener(this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ValtatixApplication.getAppContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            suggestionsList.setLayoutManager(linearLayoutManager);

            suggestionsList.setAdapter(mAdapter);
        }

        /**
         * Refreshes presence only for suggestion rows currently on screen. It walks from the first
         * to the last visible position and updates each live call holder found there.
         */
        @Override
        public void updateBLF() {
            LinearLayoutManager layoutManager = (LinearLayoutManager) suggestionsList.getLayoutManager();
            int from = layoutManager.findFirstVisibleItemPosition();
            int to = layoutManager.findLastVisibleItemPosition();

            for (int i = from; i <= to; i++) {
                RecyclerView.ViewHolder holder = suggestionsList.findViewHolderForLayoutPosition(i);

                if (holder instanceof LiveCallViewHolder) {
                    ((LiveCallViewHolder) holder).updateBLF();
                    ((LiveCallViewHolder) holder).setPhoneIcon();
                }
            }
        }

        /**
         * Shows the strip and replaces the nested adapter's data with a full refresh.
         */
        public void setupView(List<ColleagueItem> list) {
            mView.setVisibility(View.VISIBLE);

            mAdapter.setData(list);
            mAdapter.notifyDataSetChanged();
        }

        public View getView() {
            return mView;
        }

        @Override
        public void onStartExpanding(View expandingView) {

        }

        @Override
        public void onExpanded(View expandingView) {

        }

        @Override
        public void onCollapsed() {

        }

        /**
         * Posting runs the scroll later from the list's message queue rather than inside this
         * callback.
         */
        @Override
        public void onExpanded(int i) {
            suggestionsList.post(() -> suggestionsList.smoothScrollToPosition(i));
        }
    }

    /**
     * One colleague, favorite or contact row with an avatar, a name, a subtitle, a presence dot
     * and a call button.
     */
    public class ColleagueViewHolder extends LiveCallViewHolder {

        @BindView(R.id.left_icon)
        ImageView mLeftIcon;
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.sub_title)
        TextView mSubtitle;
        @BindView(R.id.call_button)
        View mCallClickArea;
        @BindView(R.id.iconstatus)
        ImageView mIconStatus;
        @BindView(R.id.status_dot_layout)
        View mIconDotLayout;


        /**
         * The item last passed to setView; updateBLF reads it, so setView has to run first.
         */
        private ColleagueItem mItem;
        private View mView;

        public ColleagueViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
            mView = view;

            // The call icon is looked up by id and assigned to the inherited phoneIcon field used
            // by setPhoneIcon.
            phoneIcon = (ImageView) view.findViewById(R.id.call_icon);

            setPhoneIcon();
        }

        /**
         * For extension type items, shows the dot and refreshes presence from the extension. The
         * extension is taken from an Extension directly, or from a Favorite when its favorite is
         * not null. Other item types hide the dot.
         */
        @Override
        public void updateBLF() {
            if (mItem.typeOfColleagueItem() == CommonEnums.COLLEAGUE_ITEM_TYPE.Extension) {
                mIconDotLayout.setVisibility(View.VISIBLE);
                //get colleaguefrom contactdto and find contact status
                if(mItem instanceof Extension) {
                    ValtatixListHelper.updateBLF(((Extension)mItem).getExtensionDTO(), mIconStatus, mSubtitle);
                } else if(mItem instanceof Favorite){
                    if(((Favorite) mItem).getFavorite() != null) {
                        ValtatixListHelper.updateBLF(((Favorite) mItem).getFavorite().getExtension(), mIconStatus, mSubtitle);
                    }
                }

            } else {
                mIconDotLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Fills the row for an item and keeps the item for later presence updates.
         */
        public void setView(ColleagueItem item) {
            mItem = item;
            ValtatixListHelper.setupContactInfo(item.getContact(), mTitle);
            GlideHelper.getOvalAvatar(mView.getContext(), mGlideInterface.getRequestManager(), item.getContact(),null).into(mLeftIcon);
            mLeftIcon.setVisibility(View.VISIBLE);


            //Show possible status
            if (mItem.typeOfColleagueItem() == CommonEnums.COLLEAGUE_ITEM_TYPE.Extension) {
                mIconStatus.setVisibility(View.VISIBLE);

                //get colleaguefrom contactdto and find contact status
                if(mItem instanceof Extension) {
                    // An extension type item that is not an Extension is treated as a Favorite.
                    viewHolderExtension = ((Extension) mItem).getExtensionDTO();
                } else {
                    viewHolderExtension = ((Favorite) mItem).getFavorite().getExtension();
                }
                ValtatixListHelper.updateBLF(viewHolderExtension, mIconStatus, mSubtitle);
                mIconDotLayout.setVisibility(View.VISIBLE);
            } else if (mItem.typeOfColleagueItem() == CommonEnums.COLLEAGUE_ITEM_TYPE.Contact) {
                // Contact rows show the contact's source instead of presence and drop the status
                // icon along with its animation.
                ContactDTO contact = mItem.getContact();
                mSubtitle.setText(ContactHelper.getSourceFromContact(ValtatixApplication.getAppContext(), contact));
                mSubtitle.setVisibility(View.VISIBLE);
                mIconDotLayout.setVisibility(View.GONE);
                mIconStatus.setVisibility(View.GONE);
                mIconStatus.setAnimation(null);
            }

            //enable or disable call button
            final boolean hideCallClickArea = mItem.getContact() == null || !ContactHelper.contactHasNumber(mItem.getContact());
            // Phone book contacts that can be called show a number as the subtitle instead. This
            // is the NUMBER_TO_CALL_INFO extra field when present, otherwise the item's formatted
            // number.
            if (mItem.typeOfColleagueItem() == CommonEnums.COLLEAGUE_ITEM_TYPE.Contact && ((ContactItem)item).isPhoneBookContact() && !hideCallClickArea) {
                final Map<String, String> additionalFields = item.getContact().getAdditionalFields();
                if (additionalFields != null && additionalFields.containsKey(ContactHelper.NUMBER_TO_CALL_INFO)) {
                    mSubtitle.setText(additionalFields.get(ContactHelper.NUMBER_TO_CALL_INFO));
                } else {
                    mSubtitle.setText(ContactHelper.getDisplayNumberFromNumberDTO(mItem.getNumber()));
                }
            }

            // The button is hidden when there is no contact or the contact has no number.
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            if (hideCallClickArea) {
                mCallClickArea.setVisibility(View.INVISIBLE);
            } else {
                phoneIcon.setImageDrawable(
                        ImageHelperUtils.getDrawableInColor(
                                mCallClickArea.getContext(),
                                R.drawable.ic_call_white_24dp,
                                mCallClickArea.getContext().getResources().getColor(R.color.flow_mid_grey_50)));
                mCallClickArea.setTag(mItem);
                mCallClickArea.setVisibility(View.VISIBLE);
                // The listener reads the item from the view tag at click time. It calls the
                // contact when there is one and falls back to the item's number.
                mCallClickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactDTO contact = ((ColleagueItem) v.getTag()).getContact();
                        if (contact != null) {
                            mCallInterface.callAction(contact);
                        } else {
                            mCallInterface.callAction(((ColleagueItem) v.getTag()).getNumber());
                        }
                    }
                });
            }

            setPhoneIcon();
        }

        public View getView() {
            return mView;
        }
    }

    /**
     * Group header holder that adds the star icon shown only on the favorites header.
     */
    public class GroupViewHolderFavourite extends GroupedAdapter.GroupViewHolder {

        @BindView(R.id.icon_star)
        public ImageView star_icon;

        public GroupViewHolderFavourite(View view) {
            super(view);
        }

    }
}
