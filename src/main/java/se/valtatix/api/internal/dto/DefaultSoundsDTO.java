/*
 * Serializable pair of default SoundDTO references, one for welcome and one for closed, each set
 * on its own and possibly null.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class DefaultSoundsDTO implements Serializable {
	SoundDTO welcome;
	SoundDTO closed;
	

	public SoundDTO getClosed() {
		return closed;
	}

	public void setClosed( SoundDTO closed ) {
		this.closed = closed;
	}

	public SoundDTO getWelcome() {
		return welcome;
	}

	public void setWelcome( SoundDTO welcome ) {
		this.welcome = welcome;
	}
}
