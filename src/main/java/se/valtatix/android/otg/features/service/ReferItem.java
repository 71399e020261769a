/*
 * Wraps a refer record as a service list item, taking its title and contact from it.
 */
package se.valtatix.android.otg.features.service;

import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ReferDTO;

public class ReferItem extends ServiceItem {

    private ReferDTO mReferDTO;

    public ReferItem(ReferDTO referDTO) {
        mReferDTO = referDTO;
    }

    /**
     * Uses the description when set, otherwise a title from ContactHelper; a null record gives
     * null.
     */
    public String getTitle() {
        if (mReferDTO == null)
            return null;
        if (mReferDTO.getDescription() != null)
            return mReferDTO.getDescription();
        return ContactHelper.getReferTitle(mReferDTO);
    }

    @Override
    public ContactDTO getContact() {
        if (mReferDTO != null)
            return mReferDTO.getContact();
        return null;
    }

    public ReferDTO getReferDTO() {
        return mReferDTO;
    }
}
