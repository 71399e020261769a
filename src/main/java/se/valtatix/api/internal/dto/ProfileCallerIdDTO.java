/*
 * Carries caller-id choices for the fixed and the mex side: a CallerIdType for each, a
 * MainNumberDTO that only counts when that type is MAIN_ANUMBER, and a list of offered options.
 * The enum reads and writes short lowercase texts in JSON and falls back to UNKNOWN. getGroupId
 * joins "CallerId" with hashCode, and setGroupId ignores its input.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.List;

public class ProfileCallerIdDTO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private CallerIdType fixedCallerIdType;
	private CallerIdType mexCallerIdType;
	private MainNumberDTO fixedMainNumber;
	private MainNumberDTO mexMainNumber;
	
    private final String GROUP_ID_PREFIX = "CallerId";

	/**
	 * Not part of hashCode, so changing the offered options leaves the group id unchanged.
	 */
	private List<CallerIdType> callerIdOptions;

	public CallerIdType getFixedCallerIdType() {
		return fixedCallerIdType;
	}

	public CallerIdType getMexCallerIdType() {
		return mexCallerIdType;
	}

	public List<CallerIdType> getCallerIdOptions() {
		return callerIdOptions;
	}

    public void setCallerIdOptions(List<CallerIdType> callerIdOptions) {
        this.callerIdOptions = callerIdOptions;
    }
	
	public MainNumberDTO getFixedMainNumber() {
		return fixedMainNumber;
	}

	public MainNumberDTO getMexMainNumber() {
		return mexMainNumber;
	}

	public void setFixedCallerIdType(CallerIdType fixedCallerIdType) {
		this.fixedCallerIdType = fixedCallerIdType;
	}

	public void setMexCallerIdType(CallerIdType mexCallerIdType) {
		this.mexCallerIdType = mexCallerIdType;
	}

	public void setFixedMainNumber(MainNumberDTO fixedMainNumber) {
		this.fixedMainNumber = fixedMainNumber;
	}

	public void setMexMainNumber(MainNumberDTO mexMainNumber) {
		this.mexMainNumber = mexMainNumber;
	}

    /**
     * @return <prefix>-<hashcode>
     */
    public String getGroupId()
    {
        return "CallerId" + "-" + this.hashCode();
    }

    public void setGroupId(String groupId)
    {

    }

    /**
     * Each constant is written to JSON as its text and read back through fromString.
     */
    public enum CallerIdType
    {
        HIDDEN ("hidden"),
        FIXED_EXTENSION("fixed"),
        MOBILE_EXTENSION("msisdn"),
        MAIN_ANUMBER("mainanumber"),
        UNKNOWN("unknown");

        private final String text;

        private CallerIdType(final String text) {
            this.text = text;
        }

        /**
         * The match is exact and case-sensitive. Any other input, null included, gives UNKNOWN
         * instead of failing.
         */
        @JsonCreator
        public static CallerIdType fromString(String string) {
            for (final CallerIdType r : CallerIdType.values()) {
                if (r.text.equals(string)) {
                    return r;
                }
            }
            return UNKNOWN;
        }

        /**
         * Returns the JSON text rather than the constant name, so code that needs the constant
         * name must call name().
         */
        @Override
        @JsonValue
        public String toString() {
            return text;
        }
    }
    
    /**
     * Hashes each type by name(). String hashes are fixed by the language, while an enum's own
     * hashCode can differ between runs. A main number's key only counts when its side is
     * MAIN_ANUMBER: with fixed HIDDEN, a set fixedMainNumber leaves the hash unchanged.
     */
    public int hashCode()
    {
        int prime = 31;
        int result = 0;
        
        result = prime * result + ((fixedCallerIdType==null) ? 0 : fixedCallerIdType.name().hashCode());
        if (fixedCallerIdType!=null && fixedCallerIdType==CallerIdType.MAIN_ANUMBER)
            result = prime * result + ((fixedMainNumber==null || fixedMainNumber.getKey()==null) ? 0 : fixedMainNumber.getKey().hashCode());
        
        result = prime * result + ((mexCallerIdType==null) ? 0 : mexCallerIdType.name().hashCode());
        if (mexCallerIdType!=null && mexCallerIdType==CallerIdType.MAIN_ANUMBER)
            result = prime * result + ((mexMainNumber==null || mexMainNumber.getKey()==null) ? 0 : mexMainNumber.getKey().hashCode());
        
        return result;
    }
    
    
}
