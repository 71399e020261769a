/*
 * A titled group for the grouped recycler list that also carries a COLLEAGUE_GROUP_TYPE, which is
 * Other until set. Ordering, equality and hashing all go by the title, so two groups with the same
 * title act as one key in hashed maps. Groups without a title never equal anything, and their hash
 * then falls back to the superclass.
 */
package se.valtatix.android.otg.features.colleague;

import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;

public class ColleagueGroup extends RecyclerViewGroup implements Comparable<ColleagueGroup>, PresentableItem{

    private COLLEAGUE_GROUP_TYPE groupType;

    public ColleagueGroup(String title) {
        super(title);
        groupType = COLLEAGUE_GROUP_TYPE.Other;
    }

    /**
     * A null argument returns -1, placing this group before it; with titles "Sales" and "Dev",
     * "Sales".compareTo gives a positive value and Dev sorts first.
     */
    @Override
    public int compareTo(ColleagueGroup colleagueGroup) {
        // A null or empty title on either side sorts first; two untitled groups compare as equal.
        if(colleagueGroup == null)
            return -1;
        if(colleagueGroup.getTitle() == null || colleagueGroup.getTitle().isEmpty())
            return (this.getTitle() != null && !this.getTitle().isEmpty()) ? 1 : 0;
        if(this.getTitle() == null || this.getTitle().isEmpty())
            return -1;
        return this.getTitle().compareTo(colleagueGroup.getTitle());
    }

    /*
     * ColleagueGroups are set to be equal if their titles match.
     *
     * Two ColleagueGroups where title is null will not be equal.
     */
    @Override
    public boolean equals(Object o){
        if(!(o instanceof ColleagueGroup))
            return false;
        ColleagueGroup colleagueGroup = (ColleagueGroup)o;
        if(colleagueGroup == null)
            return false;
        if(colleagueGroup.getTitle() == null)
            return false;
        if(this.getTitle() == null)
            return false;
        return this.getTitle().equals(colleagueGroup.getTitle());
    }

    @Override
    public int hashCode(){
        // Keeps hashing consistent with equals: equal titles always produce equal hashes, which
        // the grouped-items map relies on.
        return getTitle() != null ? getTitle().hashCode() : super.hashCode();
    }

    /**
     * Tells favorites, external contacts and ordinary groups apart without comparing titles.
     */
    public COLLEAGUE_GROUP_TYPE getGroupType() {
        return groupType;
    }

    public void setGroupType(COLLEAGUE_GROUP_TYPE colleagueGroupType) {
        this.groupType = colleagueGroupType;
    }

    public enum COLLEAGUE_GROUP_TYPE{
        Contacts,
        Favorites,
        Other
    }

}
