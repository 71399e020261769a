/*
 * Adds group hiding and expand/collapse to the filterable grouped adapter. toggleCollapsed flips a
 * group's expanded flag and finds the group's header row by walking mGroupOrder. It then notifies
 * the inserted or removed range of child rows and reports the new state to the listener, but only
 * when no filter is active. setGroupHidden works on the unfiltered group order, matching by title.
 */
package se.valtatix.android.otg.module.telavoxadapter.grouped;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;


public abstract class ExpandableAdapter extends FilterableSelectableGroupAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(ExpandableAdapter.class);

    /**
     * Must be non-null whenever a group is toggled while no filter is applied.
     */
    protected RecycleViewExpandableItemListener mExpandableListener;

    public ExpandableAdapter(ColleagueContract.GlideInterface glide, HashMap<RecyclerViewGroup, List<PresentableItem>> items, RecycleViewExpandableItemListener expandableListener) {
        super(glide, items);
        mExpandableListener = expandableListener;
    }

    /**
     * Returns true when any unfiltered group is not hidden. If every group is hidden, it returns
     * true only while a filter query is active. Null or empty data gives false.
     */
    public synchronized boolean hasVisibleGroups() {
        if (mUnchangedItems == null || mUnchangedItems.isEmpty()) {
            return false;
        }
        for (RecyclerViewGroup group : mUnchangedItems.keySet()) {
            if (!group.isHidden()) {
                return true;
            }
        }
        return !mCurrentFiltration.isEmpty();
    }

    /**
     * Title matching ignores case, and only the first matching group changes. The full refresh
     * runs even when no title matches.
     */
    public synchronized void setGroupHidden(String group, boolean isHidden) {
        synchronized (mUnchangedGroupOrder) {
            for (RecyclerViewGroup titleGroup : mUnchangedGroupOrder) {
                if (titleGroup.getTitle().equalsIgnoreCase(group)) {
                    titleGroup.setHidden(isHidden);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Null groups and groups that cannot expand are ignored.
     */
    protected void toggleCollapsed(RecyclerViewGroup group) {
        // Toggle collapsed
        if (null != group && group.isExpandable()) {
            // Child rows are assumed to follow the header directly. If the group is missing from
            // mGroupOrder this is -1, and the notified range starts at 0.
            int startPosition = getStartPositionForGroup(group);

            // The flag is flipped first, so the branch below reads the new state.
            group.setExpanded(!group.isExpanded());
            // A group with no entry in mGroupedItems has no child rows, so nothing is notified.
            if (group.isExpanded() && mGroupedItems.get(group) != null) {
                // Example: a group whose header is at position 4 and which has 3 children, once
                // expanded, notifies an insert of 3 rows starting at 5.
                notifyItemRangeInserted(startPosition + 1, mGroupedItems.get(group).size());
            } else if (mGroupedItems.get(group) != null) {
                notifyItemRangeRemoved(startPosition + 1, mGroupedItems.get(group).size());
            }

            dispatchToggleGroup(group);
        }
    }

    /**
     * Sums the rows before the target: one for each visible, non-hidden header, plus the children
     * of each expanded one. Example: A (visible, expanded, 2 items) adds 3 and B (visible,
     * collapsed) adds 1, so C starts at 4.
     */
    protected synchronized int getStartPositionForGroup(RecyclerViewGroup group) {
        if (mGroupOrder != null) {
            synchronized (mGroupOrder) {
                int position = 0;

                RecyclerViewGroup tempGroup;
                for (int i = 0; i < mGroupOrder.size(); i++) {
                    tempGroup = mGroupOrder.get(i);

                    // The match is by reference, so a group only equal in content is not found.
                    if (tempGroup == group) {
                        return position;
                    } else {
                        // If it's not hidden
                        if (!tempGroup.isHidden()) {

                            // And it's visible
                            if (tempGroup.isVisible()) {
                                position++;
                            }

                            // And it's expanded
                            if (tempGroup.isExpanded() && mGroupedItems.get(tempGroup) != null) {
                                position += mGroupedItems.get(tempGroup).size();
                            }
                        }
                    }
                }
            }
        }

        // Returned when mGroupOrder is null or the group is not in it.
        return -1;
    }

    // Reports the group's expanded state to the listener, only while no filter is applied
    private synchronized void dispatchToggleGroup(RecyclerViewGroup group) {
        if (mCurrentFiltration != null &&
                mCurrentFiltration.isEmpty() &&
                group != null &&
                group.isExpandable()) {
            mExpandableListener.changeCollapsedGroups(group.getTitle(), group.isExpanded());
        }
    }

    public interface RecycleViewExpandableItemListener {
        void changeCollapsedGroups(String title, boolean isExpanded);
    }
}
