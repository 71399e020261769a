/*
 * Describes how a call is forwarded: a ForwardingType plus either a NumberDTO target or a shared
 * voicemail key. The type is written to JSON as its lowercase text and parsed by upper-casing the
 * input and looking up the constant name. Any name that is not listed falls back to UNKNOWN.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

import se.valtatix.api.internal.entity.VoicemailEntityKey;

public class CallForwardDTO implements Serializable
{
	private ForwardingType type;
	private NumberDTO forwardingNumber;
	private VoicemailEntityKey sharedVoicemailKey;
	
	public enum ForwardingType
	{	
	    BUSY				("busy"),
	    VOICEMAIL			("voicemail"),
	    SHAREDVOICEMAIL		("sharedvoicemail"),
	    NUMBER				("number"),
	    UNKNOWN				("unknown");
		
	    private final String str;

	    private ForwardingType(String str) {
	        this.str = str;
	    }

	    @Override
	    @JsonValue
	    public String toString() {
	        return str;
	    }
	    
	    /**
	     * Works because each constant's name is its text upper-cased: "sharedVoicemail" becomes
	     * SHAREDVOICEMAIL. An unlisted value makes valueOf throw IllegalArgumentException, which
	     * is caught and mapped to UNKNOWN. A null argument is not covered by this catch, because
	     * toUpperCase throws NullPointerException.
	     */
	    @JsonCreator
  	  	public static ForwardingType fromString(String s) {
  		  	try {
  		  		return ForwardingType.valueOf(s.toUpperCase());
  		  	}
  		  	catch(IllegalArgumentException iae) {
  		  		return ForwardingType.UNKNOWN;
  		  	}
  	  	}
	}

	public ForwardingType getType() {
		return type;
	}

	public void setType(ForwardingType type) {
		this.type = type;
	}

	public NumberDTO getForwardingNumber() {
		return forwardingNumber;
	}

	public void setForwardingNumber(NumberDTO forwardingNumber) {
		this.forwardingNumber = forwardingNumber;
	}

	public VoicemailEntityKey getSharedVoicemailKey() {
		return sharedVoicemailKey;
	}

	public void setSharedVoicemailKey(VoicemailEntityKey sharedVoicemailKey) {
		this.sharedVoicemailKey = sharedVoicemailKey;
	}
	
	
}
