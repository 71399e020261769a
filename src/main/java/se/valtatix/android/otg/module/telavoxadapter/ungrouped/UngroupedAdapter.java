/*
 * Flat adapter base that keeps every item in one list, so row i is mItems.get(i); subclasses
 * create and bind the views.
 */
package se.valtatix.android.otg.module.telavoxadapter.ungrouped;

import java.util.ArrayList;
import java.util.List;

import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.ValtatixAdapterBase;

public abstract class UngroupedAdapter extends ValtatixAdapterBase {
    protected List<PresentableItem> mItems;

    public UngroupedAdapter(ColleagueContract.GlideInterface glideInterface, List<PresentableItem> items) {
        super(glideInterface);
        mItems = items;
    }

    /**
     * Copies into a new list, so later changes to the caller's list do not reach the adapter; null
     * is ignored.
     */
    public synchronized void setItems(List<PresentableItem> items) {
        if (items != null) {
            mItems = new ArrayList<>();
            synchronized (mItems) {
                mItems.addAll(items);
            }
        }
    }

    @Override
    public synchronized int getItemCount() {
        int extensionSize = 0;

        if (mItems != null) {
            extensionSize = mItems.size();
        }

        return extensionSize;
    }

    @Override
    public synchronized PresentableItem getItemFromPosition(int position) {
        if (mItems != null) {
            // position must lie between 0 and getItemCount() - 1; outside that range List.get
            // throws IndexOutOfBoundsException.
            return mItems.get(position);
        } else {
            return null;
        }
    }
}
