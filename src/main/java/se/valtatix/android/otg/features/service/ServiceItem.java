/*
 * Base for service-list rows: a PresentableItem that also exposes an optional contact.
 */
package se.valtatix.android.otg.features.service;

import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.api.internal.dto.ContactDTO;

public abstract class ServiceItem implements PresentableItem{
    @Override
    public abstract String getTitle();

    public abstract ContactDTO getContact();

}
