/*
 * Wraps a list of colleague items as a single presentable entry whose title is empty. The list is
 * held and returned by reference, so changes made through either side are shared.
 */
package se.valtatix.android.otg.features.colleague;

import java.util.List;

import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;

public class TopListItem implements PresentableItem {

    private List<ColleagueItem> mTopList;

    public TopListItem(List<ColleagueItem> topList){
        mTopList = topList;
    }

    public List<ColleagueItem> getmTopList() {
        return mTopList;
    }

    public void setmTopList(List<ColleagueItem> topList) {
        this.mTopList = topList;
    }

    @Override
    public String getTitle() {
        return "";
    }
}
