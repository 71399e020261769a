/*
 * Carries a profile's parallel-call setting: the chosen ParallelCallType, the offered options, a
 * mex delay and a let-through flag. The enum reads and writes lowercase text in JSON and falls
 * back to UNKNOWN. getGroupId joins the prefix set in the constructor with hashCode, and
 * setGroupId ignores its input.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.List;

public class ProfileParallelCallsDTO implements Serializable
{
	private static final long serialVersionUID = 1L;

    /**
     * GROUP_ID_PREFIX is a blank final field, so every constructor must assign it. Any constructor
     * added later has to set it too.
     */
    public ProfileParallelCallsDTO()
    {
        GROUP_ID_PREFIX="ParallelCalls";
    }
    
	private List<ParallelCallType> incomingCallOptions;
	private ParallelCallType parallelCallType;
	private Integer mexDelay;
	private Boolean letThroughMexCalls;
	
	private final String GROUP_ID_PREFIX;
	
	public enum ParallelCallType {
		BOTH("both"),
		MOBILE("mobile"), 
		FIXED("fixed"),
		UNKNOWN("unknown");
	
		private final String text;
	
		private ParallelCallType(final String text) {
			this.text = text;
		}
	
		@JsonCreator
		public static ParallelCallType fromString(String string) {
			for (final ParallelCallType r : ParallelCallType.values()) {
				if (r.text.equals(string)) {
					return r;
				}
			}
			return UNKNOWN;
		}
	
		@Override
		@JsonValue
		public String toString() {
			return text;
		}
	}

	public ParallelCallType getParallelCallType() {
		return parallelCallType;
	}

	public void setIncomingCallOptions(List<ParallelCallType> incomingCallOptions) {
		this.incomingCallOptions = incomingCallOptions;
	}
	
	public List<ParallelCallType> getIncomingCallOptions() {
		return incomingCallOptions;
	}

	/**
	 * Writes the same field that getParallelCallType reads, under a different property name, so
	 * parallelCallType and incomingCallSettingsType both refer to one value.
	 */
	public void setIncomingCallSettingsType(ParallelCallType parallelCallType) {
		this.parallelCallType = parallelCallType;
	}
	
    /**
     * @return <prefix>-<hashcode>
     */
    public String getGroupId()
    {
        return GROUP_ID_PREFIX + "-" + this.hashCode();
    }

    public void setGroupId(String groupId)
    {

    }

	public Integer getMexDelay()
	{
		return mexDelay;
	}

	public void setMexDelay(Integer mexDelay)
	{
		this.mexDelay=mexDelay;
	}

	public Boolean getLetThroughMexCalls()
	{
		return letThroughMexCalls;
	}

	public void setLetThroughMexCalls(Boolean letThroughMexCalls)
	{
		this.letThroughMexCalls=letThroughMexCalls;
	}
	
	/**
	 * Mixes the type's name(), the mex delay and the flag, and leaves out incomingCallOptions.
	 * Example: type null, mexDelay 5 and flag true give (0×31 + 5)×31 + 1231 = 1386, so the group
	 * id is "ParallelCalls-1386".
	 */
	public int hashCode()
    {
        int prime = 31;
        int result = 0;
        result = prime * result + ((parallelCallType==null) ? 0 : parallelCallType.name().hashCode());
        result = prime * result + ((mexDelay==null) ? 0 : mexDelay.hashCode());
        result = prime * result + ((letThroughMexCalls==null) ? 0 : letThroughMexCalls.hashCode());
        return result;
    }
}
