/*
 * Service-list row for a shared voicemail box, wrapping a VoicemailDTO. Its title prefers the box
 * description and falls back to a title built from the box's contact.
 */
package se.valtatix.android.otg.features.service;

import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;

public class ShareVMItem extends ServiceItem {

	private VoicemailDTO mVoicemailDTO;

	public ShareVMItem(VoicemailDTO vmdto) {
		this.mVoicemailDTO = vmdto;
	}

	@Override
	public String getTitle() {

		// A null DTO gives a null title. A null description falls back to the contact helper,
		// called with false.
		return mVoicemailDTO == null ? null : mVoicemailDTO.getDescription() != null ? mVoicemailDTO.getDescription() : ContactHelper.getContactTitleFromContact(mVoicemailDTO.getContact(), false);
	}

	@Override
	public ContactDTO getContact() {
		// A null DTO gives no contact rather than throwing.
		return mVoicemailDTO != null ? mVoicemailDTO.getContact() : null;
	}

    public VoicemailDTO getVoicemailDTO() {
        return mVoicemailDTO;
    }
}
