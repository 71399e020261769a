/*
 * Records whether a login to one channel is active. The login is identified by
 * ChannelLoginEntityKey, and channelEntityKey points to its channel. A null loggedIn means the
 * state is not set, which is distinct from false.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.ChannelEntityKey;
import se.valtatix.api.internal.entity.ChannelLoginEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ChannelLoginDTO extends IdentifiableEntity<ChannelLoginEntityKey> implements  Serializable
{
	private ChannelEntityKey channelEntityKey;
	private Boolean loggedIn;

	public ChannelEntityKey getChannelEntityKey() {
		return channelEntityKey;
	}

	public void setChannelEntityKey(ChannelEntityKey channelEntityKey) {
		this.channelEntityKey = channelEntityKey;
	}

	public Boolean getLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(Boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
}
