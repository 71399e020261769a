/*
 * Fixed-text row that takes the place of shared voicemails to promote an upgrade; it has a title
 * and subtitle but never a contact.
 */
package se.valtatix.android.otg.features.service;

import se.valtatix.api.internal.dto.ContactDTO;

public class TeaserItem extends ServiceItem {

    /**
     * The constructor always overwrites these empty defaults, so a null argument leaves a null
     * title or subtitle.
     */
    private String mTitle = "";
    private String mSubTitle = "";

    public TeaserItem(String title, String subTitle) {
        this.mTitle = title;
        this.mSubTitle = subTitle;
    }

    @Override
    public String getTitle() {

        return mTitle;
    }

    public String getSubTitle() {

        return mSubTitle;
    }

    @Override
    public ContactDTO getContact() {
        return null;
    }

}
