/*
 * Serializable wrapper around one list of IceServerDTO entries.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

public class NetworkTraversalDTO implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Only the field has the m prefix; the accessors use the property name iceServers.
	 */
	private List<IceServerDTO> mIceServers;


	public List<IceServerDTO> getIceServers() {
		return mIceServers;
	}
	
	public void setIceServers(List<IceServerDTO> iceServers) {
		this.mIceServers = iceServers;
	}
	
	
	
	
}
