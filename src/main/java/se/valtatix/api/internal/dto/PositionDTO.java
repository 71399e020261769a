/*
 * A location reading with longitude, latitude, an accuracy value and the time of the reading, all
 * nullable.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Date;

import se.valtatix.api.internal.annotation.PersonalData;

public class PositionDTO implements Serializable{
		
	private static final long serialVersionUID = 1L;
	
	@PersonalData
	private Double longitude;

	@PersonalData
	private Double latitude;

	
	private Double accuracy;
	
	/**
	 * java.util.Date is mutable, and both the setter and the getter pass the same instance along,
	 * so any change to it by either side shows here.
	 */
	@PersonalData
	private Date updateTime;

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(Double accuracy) {
		this.accuracy = accuracy;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
