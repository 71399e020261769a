/*
 * Adapts grouped, filterable lists of listable items (extensions, contacts, PBX entries) to an
 * expandable list, including the selection flip animations shown in edit mode. Items are added
 * with addListable into two parallel structures: a master copy (mUnchangedGroups/mUnchangedItems)
 * and the displayed copy (mGroups/mItems). sort reorders the master lists in place and then
 * rebuilds the displayed map from them. The filter rebuilds the displayed groups and items from
 * the master map, falling back to phone book contacts or a typed number. Registered listeners hear
 * about info-icon clicks and finished filter passes.
 */
package se.valtatix.android.otg.features.queue.welcoming.profilenotavailable.numberpicker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.android.otg.shared.data.Listable;
import se.valtatix.android.otg.shared.data.ViewHolder;
import se.valtatix.android.otg.shared.listeners.ValtatixListener;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ContactDTO;

/**
 * The expandable-list callbacks read only mGroups/mItems, so anything that changes the master copy
 * only becomes visible after sort or a filter pass copies it across.
 */
public class NumberpickerAdapter extends BaseExpandableListAdapter implements Filterable {

    private static final Logger LOG = LoggerFactory.getLogger(NumberpickerAdapter.class);
    protected Activity mActivity;
    protected LayoutInflater mInflater;

    /**
     * In edit mode, selectable rows show a check icon or an avatar in place of their normal left
     * icon, and changed rows animate between the two.
     */
    private boolean mEditable = false;

    /**
     * Displayed items per group; the filter and sort replace its contents wholesale.
     */
    private final Map<ListableGroup, List<Listable<?>>> mItems;
    /**
     * Master items per group that filtering reads from; addListable and the filter lock on this
     * map.
     */
    private final Map<ListableGroup, List<Listable<?>>> mUnchangedItems;
    /**
     * The lower-cased text of the latest filter pass; an empty or null value switches the group
     * lookups to visibility-based indexing.
     */
    private String mCurrentFiltration = "";
    /**
     * Shared by the right-hand info icon of every child row.
     */
    private View.OnClickListener mOnClickListener = null;

    LinkedList<ValtatixListener> listeners = new LinkedList<ValtatixListener>();
    private ListableGroup mExtensionsGroup;
    /**
     * Displayed groups in display order; after a filter pass it holds only groups with matches,
     * sorted by position.
     */
    private final ArrayList<ListableGroup> mGroups;
    /**
     * Every group ever added since the last clear, kept so getAllGroupCount ignores filtering and
     * visibility.
     */
    private final ArrayList<ListableGroup> mUnchangedGroups;

    private ColleagueContract.GlideInterface mGlideInterface;

    public NumberpickerAdapter(final ColleagueContract.GlideInterface glideInterface, Activity activity) {
        mActivity = activity;
        mGlideInterface = glideInterface;
        mItems = new HashMap<ListableGroup, List<Listable<?>>>();
        mUnchangedItems = new HashMap<ListableGroup, List<Listable<?>>>();
        mGroups = new ArrayList<ListableGroup>();
        mUnchangedGroups = new ArrayList<ListableGroup>();

        mInflater = activity.getLayoutInflater();
        mExtensionsGroup = new ListableGroup(activity.getString(R.string.extensions_group_colleagues), ListableGroup.ListableGroupType.EXTENSION);

        // The clicked view's tag is cast to Serializable and passed to every registered listener
        // as the item identity.
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Serializable tag = (Serializable)v.getTag();
                dispatchItemClicked(tag);
            }
        };

        // Loaded once and reused for every row, so each flip call installs fresh listeners on
        // these same two instances.
        flipAnimationToMiddle = AnimationUtils.loadAnimation(activity, R.anim.flip_to_middle);
        flipAnimationFromMiddle = AnimationUtils.loadAnimation(activity, R.anim.flip_from_middle);
    }

    public void setActivity(Activity a){
        mActivity = a;
    }

    /**
     * Redraws all rows so getChildView reapplies the edit-mode icons.
     */
    public void setEditable(boolean editable){
        mEditable = editable;
        notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Bounded by the size of mGroups, but resolved through getGroup, so unfiltered positions
        // count visible groups only.
        if(groupPosition < mGroups.size() && mItems.get(getGroup(groupPosition)) != null){
            return mItems.get(getGroup(groupPosition)).size();
        }
        else return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Without a filter, a position counts only visible groups: with visibilities [true, false,
        // true], position 1 walks to index 2 and returns the third group. An out-of-range position
        // returns null.
        if (mCurrentFiltration == null || mCurrentFiltration.isEmpty()){
            int count = 0;
            for (int i = 0; i < mGroups.size(); i++) {
                count += mGroups.get(i).isVisible() ? 1 : 0;
                if (groupPosition + 1 == count) {
                    return mGroups.get(i);
                }
            }
            return null;
        } else {
            // While filtering, every group in mGroups has matches and is shown, so the position
            // indexes mGroups directly.
            return mGroups.get(groupPosition);
        }
    }

    @Override
    public int getGroupCount() {
        // Must agree with getGroup: visible groups are counted only when no filter text is set.
        if (mCurrentFiltration == null || mCurrentFiltration.isEmpty()) {
            int count = 0;
            for (ListableGroup group : mGroups) {
                count += group.isVisible() ? 1 : 0;
            }
            return count;
        } else {
            return mGroups.size();
        }
    }

    /**
     * Counts master groups, unaffected by visibility or filtering.
     */
    public int getAllGroupCount() {
        return mUnchangedGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are bare positions that shift whenever filtering or sorting changes the lists, so they
     * are declared unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public Listable<?> getChild(int groupPosition, int childPosition) {
        // Unfiltered lookups go through getGroup's visible-group indexing; an unresolved group or
        // a child index past the end gives null, which getChildView renders as an empty row.
        if (mCurrentFiltration == null || mCurrentFiltration.isEmpty()){
            //no filtering
            if(groupPosition <= mGroups.size() && getGroup(groupPosition) != null && mItems.get(getGroup(groupPosition)).size() > childPosition){
                return mItems.get(getGroup(groupPosition)).get(childPosition);
            }
            else return null;
        } else {
            // Filtered lookups index mGroups directly, in step with getGroup's filtered branch.
            if (groupPosition <= mGroups.size() && mItems.get(mGroups.get(groupPosition)).size() > childPosition) {
                return mItems.get(mGroups.get(groupPosition)).get(childPosition);
            } else {
                return null;
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * sortType is matched by getSortMode and must not be null. Sorting happens in place on the
     * master lists, so the new order persists for later filter passes.
     */
    public void sort(String sortType) {
        // 0 = extension/number, 1 = last name, 2 = first name.
        int sortMode = getSortMode(sortType);

        for (int j = 0; j < mGroups.size(); j++) {

            // Groups are taken from the displayed list but their lists from the master map; a
            // group with no master list is skipped.
            List<Listable<?>> itemsInGroup = mUnchangedItems.get(mGroups.get(j));
            if (itemsInGroup == null) {
                continue;
            }

            // Each group type has its own comparator family; a group of any other type keeps its
            // current order.
            if (mGroups.get(j).getType() == ListableGroup.ListableGroupType.EXTENSION) {

                if (sortMode == 0) {
                    Collections.sort(itemsInGroup, Comparators.SortMode.EXTENSION_NUMBER.getComparator());
                } else if (sortMode == 1) {
                    Collections.sort(itemsInGroup, Comparators.SortMode.EXTENSION_LASTNAME.getComparator());
                } else {
                    Collections.sort(itemsInGroup, Comparators.SortMode.EXTENSION_FIRSTNAME.getComparator());
                }
            } else if (mGroups.get(j).getType() == ListableGroup.ListableGroupType.CONTACT) {

                if (sortMode == 0) {
                    Collections.sort(itemsInGroup, Comparators.SortMode.CONTACT_NUMBER.getComparator());
                } else if (sortMode == 1) {
                    Collections.sort(itemsInGroup, Comparators.SortMode.CONTACT_LASTNAME.getComparator());
                } else {
                    Collections.sort(itemsInGroup, Comparators.SortMode.CONTACT_FIRSTNAME.getComparator());
                }
            } else if (mGroups.get(j).getType() == ListableGroup.ListableGroupType.PBX) {

                // PBX groups know only number and name ordering, so sort modes 1 and 2 both sort
                // by name.
                if (sortMode == 0) {
                    Collections.sort(itemsInGroup, Comparators.SortMode.PBXSORT_NUMBER.getComparator());
                } else {
                    Collections.sort(itemsInGroup, Comparators.SortMode.PBXSORT_NAME.getComparator());
                }
            }

        }

        // Copies every master group into new lists for the displayed map, so a filtered subset in
        // mItems is replaced by the full sorted lists.
        final Map<ListableGroup, List<Listable<?>>> itemsCopy = new HashMap<>();
        Iterator<ListableGroup> iterator1 = mUnchangedItems.keySet().iterator();
        while (iterator1.hasNext()) {
            ListableGroup group = iterator1.next();
            List<Listable<?>> localGroupList = new ArrayList<>();
            for (Listable l : mUnchangedItems.get(group)) {
                localGroupList.add(l);

            }
            itemsCopy.put(group, localGroupList);
        }
        mItems.clear();
        mItems.putAll(itemsCopy);
    }

    /**
     * "extension" gives 0 and "lastname" gives 1; any other string, for example "firstname" or "",
     * falls through to 2.
     */
    private int getSortMode(String sortType) {

        String[] sorts = new String[]{"extension", "lastname", "firstname"};
        int sortTypeInt;

        if (sortType.equals(sorts[0])) {
            sortTypeInt = 0;
        } else if (sortType.equals(sorts[1])) {
            sortTypeInt = 1;
        } else {
            sortTypeInt = 2;
        }

        return sortTypeInt;
    }

    /**
     * The group joins both group lists only when it is new to the displayed list. The item is then
     * appended to separate lists in both maps, so later changes to the displayed lists leave the
     * master lists intact.
     */
    public void addListable(ListableGroup group, Listable<?> listable) {
        if (!mGroups.contains(group)) {
            mGroups.add(group);
            if (!mUnchangedGroups.contains(group)) {
                mUnchangedGroups.add(group);
            }
        }

        // This branch assumes the master map already has a list for the group; it does whenever
        // the displayed map has one and the two are filled together.
        if (mItems.containsKey(group)) {
            mItems.get(group).add(listable);

            synchronized (mUnchangedItems) {
                mUnchangedItems.get(group).add(listable);
            }
        } else {
            // The displayed map can lack a group that the master map still has, for example after
            // a filter pass dropped it, so the master map is checked before a new backup list is
            // stored.
            List<Listable<?>> list = new ArrayList<>();
            list.add(listable);
            mItems.put(group, list);

            List<Listable<?>> backup = new ArrayList<>();
            backup.add(listable);
            synchronized (mUnchangedItems) {
                if (mUnchangedItems.containsKey(group)) {
                    mUnchangedItems.get(group).add(listable);
                } else {
                    mUnchangedItems.put(group, backup);
                }
            }
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v;
        // A recycled convertView is reused as is; only the indicator icon and the title are
        // rewritten below.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.expandablelist_group, null);
        } else {
            v = convertView;
        }

        ImageView iv = (ImageView)v.findViewById(R.id.indicator_image);
        ListableGroup group = (ListableGroup)getGroup(groupPosition);

        // No group at this position: return the view unchanged rather than fail on the null group.
        if (group == null) return v;

        int resid;

        // The down arrow marks an expanded group and the up arrow a collapsed one, both tinted
        // grey.
        if (isExpanded) {
            resid = R.drawable.ic_arrow_drop_down_white_24dp;
        } else {
            resid = R.drawable.ic_arrow_drop_up_white_24dp;
        }
        iv.setImageDrawable(ImageHelperUtils.getDrawableInColor(mActivity, resid, mActivity.getResources().getColor(R.color.flow_mid_grey_50_custom)));
        iv.setVisibility(View.VISIBLE);

        TextView tv = (TextView)v.findViewById(R.id.expandable_list_group_text);
        tv.setText(group.getTitle());

        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Can be null when the position no longer resolves; the row is then reset but left without
        // content.
        Listable<?> item = getChild(groupPosition, childPosition);

        View v;
        if (convertView == null) {
            // Because rows are recycled, every sub-view is reset below to a known visibility
            // before the item fills it in.
            v = mInflater.inflate(R.layout.valtatix_list_element, null);
        } else {
            v = convertView;
        }

        // Selected text views let long single-line text marquee, if the layout enables it.
        TextView top = (TextView) v.findViewById(android.R.id.title);
        top.setVisibility(View.GONE);
        top.setSelected(true);

        TextView bottom = (TextView) v.findViewById(android.R.id.summary);
        bottom.setVisibility(View.GONE);
        bottom.setSelected(true);
        bottom.setTextColor(bottom.getContext().getResources().getColor(R.color.flow_mid_grey_50_custom));

        TextView topRight = (TextView) v.findViewById(android.R.id.text1);
        topRight.setVisibility(View.GONE);

        TextView bottomRight = (TextView) v.findViewById(android.R.id.text2);
        bottomRight.setVisibility(View.GONE);

        ImageView left = (ImageView) v.findViewById(R.id.left_icon);
        left.setVisibility(View.VISIBLE);

        ImageView statusIcon = (ImageView) v.findViewById(R.id.iconstatus);
        statusIcon.setVisibility(View.GONE);

        ImageView right = (ImageView) v.findViewById(android.R.id.icon1);
        right.setImageDrawable(ImageHelperUtils.getDrawableInColor(v.getContext(), R.drawable.ic_info_outline_white_24dp, v.getContext().getResources().getColor(R.color.flow_grey_light_50)));
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(mOnClickListener);

        TextView notification = (TextView) v.findViewById(R.id.notification);
        notification.setVisibility(View.GONE);

        ImageView centerIcon = (ImageView) v.findViewById(android.R.id.icon2);
        centerIcon.setVisibility(View.GONE);

        // A fresh holder is built on each bind and handed to the item; it is not stored on the
        // view.
        final ViewHolder viewHolder = new ViewHolder();

        viewHolder.leftTopText = top;
        viewHolder.leftBottomText = bottom;
        viewHolder.rightTopText = topRight;
        viewHolder.rightBottomText = bottomRight;
        viewHolder.leftIcon = left;
        viewHolder.rightIcon = right;
        viewHolder.centerIcon = centerIcon;
        viewHolder.statusIcon = statusIcon;
        viewHolder.notificationNumber = notification;
        viewHolder.statusDotLayout = v.findViewById(R.id.status_dot_layout);

        // reset flipping animation for view holders if any
        viewHolder.statusIcon.setAnimation(null);

        if (item != null) {

            // In edit mode a selectable item skips the plain update and is drawn only by its
            // selectable overload below, so the left icon is not filled twice.
            if (mEditable && item instanceof  Listable.SelectableListable) {
                //nothing, will do stuff in the next if-block
            } else {
                item.updateViewHolder(mGlideInterface, mActivity, viewHolder);
            }

            // Selectable rows pick their left icon from state: a pending change animates a flip,
            // otherwise the final icon is set at once and the change flag is cleared.
            if (item instanceof Listable.SelectableListable) {
                left.setVisibility(View.VISIBLE);
                Listable.SelectableListable element = (Listable.SelectableListable) item;
                element.updateViewHolder(mGlideInterface, true, mActivity, viewHolder);

                // isChanged marks a selection toggle not yet shown; the flip direction follows the
                // new selection state.
                if (mEditable && element.isChanged()) {
                    if (mEditable && element.isSelected()) {
                        //remove selected icon and add checkbox
                        animateFlipFromRegularToSelectedIcon(element, statusIcon, left);
                    } else {
                        //remove checkbox and add selected icon
                        animateFlipFromSelectedToRegularIcon(element, left);
                    }

                } else {
                    // Outside edit mode this branch always takes the else path, so every
                    // selectable row gets its avatar and status icon back.
                    if (mEditable && element.isSelected()) {
                        element.setChanged(false);
                        left.setImageResource(R.drawable.ic_check_circle_black_48px);
                        statusIcon.setVisibility(View.GONE);
                    } else {
                        element.setChanged(false);
                        left.setImageResource(R.drawable.ic_account_circle_white_48dp);
                        setLeftIcon(element, left);
                        statusIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        return v;
    }

    /**
     * Two halves of one flip: the first turns the icon edge-on, the second turns it back with the
     * new image.
     */
    private Animation flipAnimationToMiddle;
    private Animation flipAnimationFromMiddle;

    //publicly available
    public void animateFlipFromRegularToSelectedIcon(Listable.SelectableListable element, ImageView statusIcon, ImageView left) {
        //remove selected icon and add checkbox
        statusIcon.setVisibility(View.GONE);
        // Stops any flip still running on this view before the shared animation gets a new
        // listener.
        left.clearAnimation();

        // This listener replaces the one a previous call set on the shared animation, so only the
        // latest element's callbacks run.
        flipAnimationToMiddle.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // At the midpoint the second half starts and its listener swaps the image, so the
                // icon changes while it is edge-on.
                left.startAnimation(flipAnimationFromMiddle);
                //temp listener
                flipAnimationFromMiddle.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The image is swapped while the view is hidden, then shown again as the
                        // second half plays.
                        left.setVisibility(View.INVISIBLE);
                        left.setImageResource(R.drawable.ic_check_circle_black_48px);
                        left.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the flag once the flip ends makes the next bind of this row set
                        // the check icon directly instead of animating again.
                        element.setChanged(false);
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Starts the first half; everything else happens in the listeners chained above.
        left.startAnimation(flipAnimationToMiddle);
    }

    //publicly available
    public void animateFlipFromSelectedToRegularIcon(Listable.SelectableListable element, ImageView left) {
        // Starts the avatar load first, then shows the check icon, so the flip begins from the
        // selected look.
        setLeftIcon(element, left);
        left.setImageResource(R.drawable.ic_check_circle_black_48px);
        // Stops any flip still running on this view before the shared animation gets a new
        // listener.
        left.clearAnimation();
        flipAnimationToMiddle.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // At the midpoint the second half starts and its listener swaps in the placeholder
                // and reloads the avatar.
                left.startAnimation(flipAnimationFromMiddle);
                //temp listener
                flipAnimationFromMiddle.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        left.setVisibility(View.INVISIBLE);
                        // The placeholder is shown until the avatar request fills the view.
                        left.setImageResource(R.drawable.ic_account_circle_white_48dp);
                        setLeftIcon(element, left);
                        left.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        element.setChanged(false);
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        left.startAnimation(flipAnimationToMiddle);
    }

    /**
     * Loads the element's contact as an oval avatar through the adapter's Glide request manager
     * straight into the view.
     */
    public void setLeftIcon(Listable.SelectableListable element, ImageView left) {
        ContactDTO contact = element.getContact();
        GlideHelper.getOvalAvatar(mActivity, mGlideInterface.getRequestManager(), contact, null).into(left);
    }

    /**
     * Empties both maps and both group lists, so the next filter pass and the count methods start
     * from nothing.
     */
    public synchronized void clear(){
        synchronized (mItems){
            mItems.clear();
        }
        synchronized (mUnchangedItems){
            mUnchangedItems.clear();
        }
        mGroups.clear();
        mUnchangedGroups.clear();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call, while every instance writes to the same adapter
        // fields.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lower-cased once here; every later match test and the numeric check use this
                // lower-case value.
                mCurrentFiltration = constraint.toString();
                mCurrentFiltration = mCurrentFiltration.toLowerCase();

                FilterResults results = new FilterResults();
                Map<ListableGroup, List<Listable<?>>> resultMap = new HashMap<>();
                int numResults = 0;
                synchronized (mUnchangedItems) {
                    for (Iterator<ListableGroup> iterator = mUnchangedItems.keySet().iterator(); iterator.hasNext(); ) {
                        ListableGroup group = iterator.next();
                        List<Listable<?>> filteredItems = new ArrayList<>();
                        for (Listable<?> item : mUnchangedItems.get(group)) {
                            // Each master item is tested on its own, and groups left with no
                            // matches are dropped from the result.
                            boolean isFiltered = ValtatixListHelper.filterObject(mActivity, mCurrentFiltration, item);
                            if (isFiltered) {
                                filteredItems.add(item);
                                numResults++;
                            }
                        }
                        if (filteredItems.size() > 0) {
                            resultMap.put(group, filteredItems);
                        }
                    }
                }
                // Phone book lookup runs only for non-empty text with no list matches, and it uses
                // the original constraint, not the lower-cased copy.
                if (mCurrentFiltration.isEmpty() == false && numResults == 0) {
                    List<Listable<?>> contacts = new ArrayList<Listable<?>>();
                    ContactHelper.getPhoneContacts(mActivity, constraint.toString(), contacts);
                    if (!contacts.isEmpty()) {

                        ListableGroup group = new ListableGroup(mActivity.getString(R.string.title_phone_book), ListableGroup.ListableGroupType.CONTACT);
                        resultMap.put(group, contacts);
                        numResults += contacts.size();
                    }
                    // With still no matches and text that is a number, one synthesized contact
                    // carrying that number is offered, so the typed number itself can be picked.
                    if (numResults == 0 && Utils.checkIfNumber(mCurrentFiltration)) {
                        ListableGroup group = new ListableGroup(mActivity.getString(R.string.title_phone_book), ListableGroup.ListableGroupType.CONTACT);
                        contacts.add(new Listable.ContactListable(ContactHelper.createContactWithNumber(mActivity, mCurrentFiltration)));
                        resultMap.put(group, contacts);
                        numResults = contacts.size();
                    }
                }
                results.count = numResults;
                results.values = resultMap;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed items; when results carry no map, mItems ends empty while
                // mGroups stays as it was.
                synchronized (mItems) {
                    mItems.clear();
                    @SuppressWarnings("unchecked")
                    Map<ListableGroup, List<Listable<?>>> data = (Map<ListableGroup, List<Listable<?>>>) results.values;

                    // Clearing the groups and notifying before refilling keeps the view from
                    // reading positions against a half-rebuilt list.
                    if (data != null) {
                        mGroups.clear();

                        notifyDataSetChanged();
                        // Group order comes from position, with -1 sorted last: positions 2, -1
                        // and 0 become 0, 2, -1.
                        ArrayList<ListableGroup> sortedList = new ArrayList<>(data.keySet());
                        Collections.sort(sortedList, new Comparator<ListableGroup>() {
                            @Override
                            public int compare(ListableGroup lhs, ListableGroup rhs) {
                                if (lhs.getPosition() == -1 && rhs.getPosition() != -1) {
                                    return 1;
                                } else if (rhs.getPosition() == -1 && lhs.getPosition() != -1) {
                                    return -1;
                                } else {
                                    return lhs.getPosition() - rhs.getPosition();
                                }
                            }
                        });

                        mGroups.addAll(sortedList);
                        mItems.putAll(data);
                    }
                }
                // Listeners hear about the filter only after the list has been told of the new
                // data.
                notifyDataSetChanged();
                dispatchFiltered();
            }

        };
    }

    /**
     * A listener already in the list is not added a second time, so each event reaches it once.
     */
    public void addItemClickedListener(ValtatixListener listener) {
        synchronized(listeners){
            if(!listeners.contains(listener)){
                listeners.add(listener);
            }
        }
    }

    /**
     * Runs the callbacks while holding the lock on the listener list, so adding a listener waits
     * until dispatch finishes.
     */
    private void dispatchItemClicked(Serializable obj){
        synchronized(this.listeners){
            for(ValtatixListener listener : this.listeners) {
                listener.actionForItem(obj);
            }
        }
    }

    /**
     * Sent after each published filter pass, whether or not it found any matches.
     */
    private void dispatchFiltered(){
        synchronized(this.listeners){
            for(ValtatixListener listener : this.listeners) {
                listener.filteredList();
            }
        }
    }

    /**
     * True once a filter pass has run with non-empty text, until a pass with empty text runs.
     */
    public boolean isFiltering(){
        return mCurrentFiltration != null && !mCurrentFiltration.isEmpty();
    }

}
