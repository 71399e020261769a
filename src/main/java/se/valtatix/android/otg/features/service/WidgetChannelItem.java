/*
 * Service-list row for a customer widget channel, wrapping a ChannelDTO; the title is the channel
 * name and the row never has a contact.
 */
package se.valtatix.android.otg.features.service;

import se.valtatix.api.internal.dto.ChannelDTO;
import se.valtatix.api.internal.dto.ContactDTO;

public class WidgetChannelItem extends ServiceItem {

	private ChannelDTO mChannelDTO;

	public WidgetChannelItem(ChannelDTO channelDTO) {
		this.mChannelDTO = channelDTO;
	}

	@Override
	public String getTitle() {

		// A null DTO gives a null title rather than throwing.
		return mChannelDTO == null ? null : mChannelDTO.getChannelName();
	}

    public ChannelDTO getChannelDTO() {
        return mChannelDTO;
    }

    @Override
	public ContactDTO getContact() {
		return null;
	}
}
