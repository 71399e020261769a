/*
 * Holds list content split into groups: a list keeps the order the groups are shown in, and a map
 * gives each group's items. The whole holder is passed to the presenter's listsRetrieved and then
 * to the view.
 */
package se.valtatix.android.otg.features.colleague;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;

public class ColleagueListViewItems {

    /**
     * Group order is kept separately because a HashMap has no defined iteration order.
     */
    private ArrayList<RecyclerViewGroup> mGroupOrder = new ArrayList<>();
    private HashMap<RecyclerViewGroup, List<PresentableItem>> mGroupedItems = new HashMap();

    public ArrayList<RecyclerViewGroup> getmGroupOrder() {
        return mGroupOrder;
    }

    public void setmGroupOrder(ArrayList<RecyclerViewGroup> mGroupOrder) {
        this.mGroupOrder = mGroupOrder;
    }

    public HashMap<RecyclerViewGroup, List<PresentableItem>> getmGroupedItems() {
        return mGroupedItems;
    }

    public void setmGroupedItems(HashMap<RecyclerViewGroup, List<PresentableItem>> mGroupedItems) {
        this.mGroupedItems = mGroupedItems;
    }
}
