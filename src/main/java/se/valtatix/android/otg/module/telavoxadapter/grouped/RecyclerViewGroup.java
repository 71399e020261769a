/*
 * A group header that is itself a PresentableItem, so an adapter can return it for a row position.
 * In GroupedAdapter, hidden removes the group and its items completely, visible decides only
 * whether the header takes a row, and expanded decides whether the items are shown. A new group
 * starts expanded, not hidden, visible and expandable.
 */
package se.valtatix.android.otg.module.telavoxadapter.grouped;

import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;

public class RecyclerViewGroup implements PresentableItem {
    protected String mTitle;
    private boolean mExpanded = true;
    private boolean mHidden = false;
    private boolean mVisible = true;
    private boolean mExpandable = true;

    public RecyclerViewGroup(String title) {
        mTitle = title;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public boolean isExpandable() {
        return mExpandable;
    }

    public void setExpandable(boolean expandable) {
        mExpandable = expandable;
    }


    /**
     * Equality uses only the title, so two groups with the same title are the same key in
     * GroupedAdapter's map, whatever their flags.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        RecyclerViewGroup that = (RecyclerViewGroup) o;

        // Two null titles count as equal, which matches hashCode returning 0 for a null title.
        if (mTitle != null) {
            return mTitle.equals(that.mTitle);
        } else {
            if (that.mTitle != null) {
                return false;
            } else { //that.mTitle == null -> equal
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        return mTitle != null ? mTitle.hashCode() : 0;
    }


}
