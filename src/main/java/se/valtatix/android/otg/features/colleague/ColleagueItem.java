/*
 * Common base for the colleague list entries, which are extensions, contacts and favorites, giving
 * the names, number, contact and department that presentation and grouping use.
 * typeOfColleagueItem reduces the concrete subclass to a COLLEAGUE_ITEM_TYPE.
 */
package se.valtatix.android.otg.features.colleague;

import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.shared.data.CommonEnums;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.NumberDTO;

public abstract class ColleagueItem implements PresentableItem {

    public abstract String getFirstName();
    public abstract String getLastName();
    public abstract NumberDTO getNumber();
    public abstract ContactDTO getContact();
    public abstract String getDepartment();

    /**
     * Extension is tested first, and a Favorite is classed by its own extension or contact type.
     * Unknown is returned when nothing matches or a favorite has neither type.
     */
    public CommonEnums.COLLEAGUE_ITEM_TYPE typeOfColleagueItem(){
        CommonEnums.COLLEAGUE_ITEM_TYPE colleagueItemType = CommonEnums.COLLEAGUE_ITEM_TYPE.Unknown;

        if(this instanceof Extension)
            colleagueItemType = CommonEnums.COLLEAGUE_ITEM_TYPE.Extension;
        else if(this instanceof Favorite){
            // Switching on the favorite's enum type throws if that type is null.
            switch (((Favorite)this).getType()){
                case extension:
                    colleagueItemType = CommonEnums.COLLEAGUE_ITEM_TYPE.Extension;
                    break;
                case contact:
                    colleagueItemType = CommonEnums.COLLEAGUE_ITEM_TYPE.Contact;
                    break;

            }
        } else if(this instanceof Contact)
            colleagueItemType = CommonEnums.COLLEAGUE_ITEM_TYPE.Contact;

        return colleagueItemType;
    }
}
