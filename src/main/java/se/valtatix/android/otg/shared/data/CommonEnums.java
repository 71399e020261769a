/*
 * Holds shared enums; COLLEAGUE_ITEM_TYPE marks an item as extension, contact or unknown.
 */
package se.valtatix.android.otg.shared.data;

public class CommonEnums {

    public enum COLLEAGUE_ITEM_TYPE {
        Extension,
        Contact,
        Unknown
    }

}
