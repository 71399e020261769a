/*
 * Declares the view side of the contact card screen: the callbacks through which the view is told
 * to copy text, open chat, show map positions or a map error, create, delete or call a contact,
 * and change its type or profile.
 */
package se.valtatix.android.otg.features.contact;

import android.location.Address;

import io.reactivex.Maybe;

import java.util.List;

import se.valtatix.android.otg.basecontracts.BaseContract;
import se.valtatix.android.otg.shared.utils.CallHelper;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.ProfileDTO;

public interface ContactCardContract {
    /**
     * Inherits the common view callbacks from BaseContract.View and adds only the contact-card
     * ones.
     */
    interface View extends BaseContract.View {

        void onLongPressSelection(String copyText);
        void chatClicked(ExtensionDTO contact);
        /**
         * Receives a Maybe, so the address list comes as at most one deferred emission, or none,
         * rather than as an immediate value.
         */
        void getPositionData(Maybe<List<Address>> addressMaybe);
        void mapErrorDetected();
        void createNewContactClicked(ContactDTO contact);
        void deleteContactClicked(ContactDTO contact);
        void performCall(ContactDTO contact, CallHelper.PreferredNumber number);
        void changeContactType(ContactDTO contact, boolean isFavourite);
        void changeProfile(Object dirtyProfileDto, List<ProfileDTO> resultProfileDtos);

    }
}
