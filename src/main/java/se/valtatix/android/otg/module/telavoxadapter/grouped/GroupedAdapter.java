/*
 * Base for RecyclerView adapters that show items in collapsible groups: mGroupOrder gives the
 * sequence of groups, and mGroupedItems maps each group to its items. getItemCount and
 * getItemFromPosition walk the groups in the same order and apply the same visibility rules, so
 * each flat adapter position maps to either a group header or one item of a group. Subclasses
 * create holders for view types other than 0 and must call setGroupOrder as well as setItems,
 * because only groups listed in mGroupOrder are ever counted or returned.
 */
package se.valtatix.android.otg.module.telavoxadapter.grouped;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.ValtatixAdapterBase;

public abstract class GroupedAdapter extends ValtatixAdapterBase {
    /**
     * Order in which groups are laid out; a group missing from this list shows no header and no
     * items.
     */
    protected ArrayList<RecyclerViewGroup> mGroupOrder = new ArrayList<>();
    /**
     * Keyed by RecyclerViewGroup, whose equals and hashCode use only the title, so any group with
     * the same title finds the same item list.
     */
    protected HashMap<RecyclerViewGroup, List<PresentableItem>> mGroupedItems;

    public GroupedAdapter(ColleagueContract.GlideInterface glideInterface, HashMap<RecyclerViewGroup, List<PresentableItem>> items) {
        super(glideInterface);
        mGroupedItems = items;
    }

    public synchronized void setItems(HashMap<RecyclerViewGroup, List<PresentableItem>> items) {
        if (items != null) {
            // A new map receives the entries, so later changes to the caller's map do not reach
            // the adapter; a null argument keeps the current items.
            mGroupedItems = new HashMap<>();
            synchronized (mGroupedItems) {
                mGroupedItems.putAll(items);
            }
        }
    }

    public void setGroupOrder(ArrayList<RecyclerViewGroup> groupOrder) {
        if (groupOrder != null) {
            mGroupOrder = new ArrayList<>();
            mGroupOrder.addAll(groupOrder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Only the group header (view type 0) is created here;
        //  other view types are left to the inheriting adapters
        RecyclerView.ViewHolder holder = null;

        View itemView;

        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.valtatix_recyclerview_header_grey_center, parent, false);
            holder = new GroupViewHolder(itemView);
        }

        return holder;

    }

    /**
     * Hidden groups add nothing; a visible header adds one row, and an expanded group adds all its
     * items even when its header is not visible. Example: A visible and expanded with 3 items, B
     * visible and collapsed gives 1 + 3 + 1 = 5.
     */
    @Override
    public synchronized int getItemCount() {
        int itemCount = 0;

        if (mGroupOrder != null) {
            synchronized (mGroupOrder) {

                for (int i = 0; i < mGroupOrder.size(); i++) {
                    RecyclerViewGroup group = mGroupOrder.get(i);
                    if (group != null && !group.isHidden()) {
                        if (group.isVisible()) {
                            itemCount++;
                        }
                        if (group.isExpanded()) {
                            List<PresentableItem> groupedItems = mGroupedItems.get(group);
                            if (groupedItems != null) {
                                itemCount += groupedItems.size();
                            }
                        }
                    }
                }
            }
        }

        return itemCount;
    }

    /**
     * Walks the groups as getItemCount does and advances currentPosition past each header and
     * expanded item list until position falls inside one. Example with A (visible, expanded, 3
     * items) then B: position 2 passes A's header (currentPosition 1), then 3 + 1 > 2 returns item
     * 2 - 1 = 1; position 4 skips A's items (currentPosition 4) and returns B.
     */
    @Override
    public synchronized PresentableItem getItemFromPosition(int position) {
        int currentPosition = 0;
        for (int i = 0; i < mGroupOrder.size(); i++) {
            RecyclerViewGroup group = mGroupOrder.get(i);
            // A header is returned only when it takes a row; otherwise the loop goes on to the
            // group's items.
            if (position == currentPosition) {
                if (group.isVisible() && !group.isHidden()) {
                    return mGroupOrder.get(i);
                }
            }

            if (!group.isHidden()) {
                if (group.isVisible()) {
                    currentPosition++;
                }

                if (group.isExpanded() && mGroupedItems.get(group) != null) {
                    if (mGroupedItems.get(group).size() > 0 && mGroupedItems.get(group).size() + currentPosition > position) {
                        return mGroupedItems.get(group).get(position - currentPosition);
                    } else {
                        currentPosition += mGroupedItems.get(group).size();
                    }
                }
            }
        }
        // Reached when position lies past every row.
        return null;
    }

    /**
     * Holder for a group header row; ButterKnife fills title and the optional toggle icon from the
     * inflated view.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        public TextView title;
        /**
         * Stays null when the layout has no toggle_icon view.
         */
        @Nullable
        @BindView(R.id.toggle_icon)
        public ImageView toggle_icon_optional;
        protected View mView;

        public GroupViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            mView = v;
        }

        public View getView() {
            return mView;
        }
    }

}
