/*
 * Holds at most one bitmap per image type for a single retailer; the cloud partner helper stores
 * one of these per retailer key.
 */
package se.valtatix.android.otg.module.cloudpartner;

import android.graphics.Bitmap;

import java.util.HashMap;

import se.valtatix.api.internal.util.RetailerImageType;

public class RetailerImagetypeBitmap {
    HashMap<RetailerImageType, Bitmap> retailerImageTypesBitmaps = new HashMap<>();

    public RetailerImagetypeBitmap(RetailerImageType retailerImageType, Bitmap bitmap) {
        setBitmap(retailerImageType, bitmap);
    }

    public Bitmap getBitmap(RetailerImageType retailerImageType) {
        // An image type that was never set gives null rather than throwing.
        if (!retailerImageTypesBitmaps.containsKey(retailerImageType)) {
            return null;
        }
        return retailerImageTypesBitmaps.get(retailerImageType);
    }

    public void setBitmap(RetailerImageType retailerImageType, Bitmap bitmap) {
        // A second bitmap for the same type replaces the first.
        retailerImageTypesBitmaps.put(retailerImageType, bitmap);
    }
}
