/*
 * Three plain strings: a channel name, a park channel name and a parker phone number.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class ParkChannelDTO implements Serializable {

	private String channelName;
	private String parkChannelName;
	private String parkerPhoneNumber;

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setParkChannelName(String parkChannelName) {
		this.parkChannelName = parkChannelName;
	}

	public String getParkChannelName() {
		return parkChannelName;
	}

	public void setParkerPhoneNumber(String parkerPhoneNumber) {
		this.parkerPhoneNumber = parkerPhoneNumber;
	}

	public String getParkerPhoneNumber() {
		return parkerPhoneNumber;
	}
}
