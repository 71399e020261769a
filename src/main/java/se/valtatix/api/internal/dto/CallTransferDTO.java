/*
 * Holds a call transfer request: a destination number, a TransferType and an
 * AttendedTransferState. Both enums are written to JSON as lowercase text. Unlike the parsing in
 * CalendarDTO, their fromString methods match case-sensitively. A null or unmatched value gives
 * UNKNOWN.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

public class CallTransferDTO implements Serializable
{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private PhoneNumberDTO destination;
	private TransferType transferType;
	private AttendedTransferState attendedTransferState;
	
	public static enum AttendedTransferState {
		COMPLETE("complete"),
		CANCEL("cancel"),
		PENDING("pending"),
		UNKNOWN("unknown");
  	
		private final String str;

		private AttendedTransferState(String str) {
		    this.str = str;
		}

		@Override
		@JsonValue
		public String toString() {
		    return str;
		}
	    
	  /**
	   * Exact, case-sensitive comparison: "complete" gives COMPLETE, but "Complete" gives UNKNOWN.
	   * For a null argument, str.equals(null) is false on every pass, so the result is also
	   * UNKNOWN.
	   */
	  @JsonCreator
	  public static AttendedTransferState fromString(String s) {
		  for(AttendedTransferState p: AttendedTransferState.values()) {
			  if(p.str.equals(s))
				  return p;
		  }
		  return AttendedTransferState.UNKNOWN;
	  }
	}
    public static enum TransferType {
		BLIND    ("blind"),
	    ATTENDED ("attended"),
	    TOGGLE	 ("toggle"),
	    UNKNOWN	 ("unknown");

	    private final String str;

	    private TransferType(String str) {
	        this.str = str;
	    }

	    @Override
	    @JsonValue
	    public String toString() {
	        return str;
	    }
	    
	  /**
	   * Same exact matching as AttendedTransferState.fromString: "toggle" gives TOGGLE, while
	   * "Blind" or null gives UNKNOWN.
	   */
	  @JsonCreator
	  public static TransferType fromString(String s) {
		  	for(TransferType tt: TransferType.values()) {
		  		if(tt.str.equals(s))
		  			return tt;
		  	}
		  	return TransferType.UNKNOWN;
	  }
    }
	
	public PhoneNumberDTO getDestination() {
		return destination;
	}
	public void setDestination(PhoneNumberDTO destination) {
		this.destination = destination;
	}
	public TransferType getTransferType() {
		return transferType;
	}
	public void setTransferType(TransferType transferType) {
		this.transferType = transferType;
	}
	public AttendedTransferState getAttendedTransferState() {
		return attendedTransferState;
	}
	public void setAttendedTransferState(AttendedTransferState attendedTransferState) {
		this.attendedTransferState = attendedTransferState;
	}
}
