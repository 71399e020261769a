/*
 * Serializable holder for calendar data: last update time, URL, source, opening hours per weekday,
 * events, two flags and a configuration object. The nested CalendarSource and WeekDay enums are
 * written to JSON as their lowercase text through @JsonValue on toString and read back through
 * @JsonCreator fromString. Text that is unmatched or null becomes UNKNOWN instead of failing
 * deserialization. Accessors store and return field references directly, with no validation or
 * copying.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CalendarDTO implements Serializable
{
	/**
	 * Changing this value makes previously serialized CalendarDTO instances fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 3L;
	private Date lastUpdate;
	private String url;
	private CalendarSource source;
	private Map<WeekDay,OpenHoursDTO> openingHours;
	private List<CalendarEventDTO> events;
	/**
	 * Boolean wrappers rather than primitives, so null (not set) stays distinct from false.
	 */
	private Boolean editable;
	private Boolean autoMeeting;
	private CalendarConfigurationDTO configurationDTO;
	
	public enum CalendarSource {
		WEBDAV("webdav"),
		HOME("home"),
		ICSFILE("icsfile"),
		PUBLISHED("published"),
		UNKNOWN("unknown");
		
		private final String text;

		private CalendarSource(final String text) {
		    this.text = text;
		}

		@Override
		@JsonValue
		public String toString() {
		    return text;
		}
		
		/**
		 * Case-insensitive match against each constant's text, so "WebDAV" gives WEBDAV and "ftp"
		 * gives UNKNOWN; null skips the loop and also gives UNKNOWN.
		 */
		@JsonCreator
		public static CalendarSource fromString(String text) {
			if(text!=null) {
		  		for(CalendarSource b : CalendarSource.values()) {
		  			if(text.equalsIgnoreCase(b.text)) {
		  				return b;
		  			}
		  		}
			}
	  		return CalendarSource.UNKNOWN;
	  	}
  	}

	public enum WeekDay 
	{ 
		MONDAY("monday",1), 
		TUESDAY("tuesday",2), 
		WEDNESDAY("wednesday",3), 
		THURSDAY("thursday",4), 
		FRIDAY("friday",5),
		SATURDAY("saturday",6),
		SUNDAY("sunday",7),
		/**
		 * Fallback for unmatched names; its dayIndex of -1 lies outside 1 to 7, so callers using
		 * the index as a day number must check for it.
		 */
		UNKNOWN("unknown",-1);
		
        private final String name;
        /**
         * Monday is 1 through Sunday 7, the same numbering as java.time.DayOfWeek.getValue(); the
         * int constructor argument is boxed into this Integer.
         */
        private final Integer dayIndex;       

        private WeekDay(String name, int dayIndex) {
            this.name = name;
            this.dayIndex = dayIndex;
        }

        @Override
        @JsonValue
        public String toString() {
            return name;
        }
        
        /**
         * Same matching as CalendarSource.fromString: "Friday" gives FRIDAY, while null or an
         * unlisted name such as "holiday" gives UNKNOWN.
         */
        @JsonCreator
        public static WeekDay fromString(String text) {
        	if(text!=null) {
        		for(WeekDay b : WeekDay.values()) {
        			if(text.equalsIgnoreCase(b.name)) {
        				return b;
        			}
        		}
        	}
        	return WeekDay.UNKNOWN;
          }
        
        public Integer getDayIndex() {
        	return dayIndex;
        }
        
        public String getName() {
        	return name;
        }
	}
	
	public CalendarDTO()
	{
	}

	public Date getLastUpdate() 
	{
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) 
	{
		this.lastUpdate = lastUpdate;
	}

	public String getUrl() 
	{
		return url;
	}

	public void setUrl(String url) 
	{
		this.url = url;
	}

	public CalendarSource getSource() {
		return source;
	}

	public void setSource(CalendarSource source) {
		this.source = source;
	}
	
	public Map<WeekDay, OpenHoursDTO> getOpeningHours() {
		return openingHours;
	}

	public void setOpeningHours(Map<WeekDay, OpenHoursDTO> openingHours) {
		this.openingHours = openingHours;
	}
	
	public List<CalendarEventDTO> getEvents() {
		return events;
	}

	public void setEvents(List<CalendarEventDTO> events) {
		this.events = events;
	}

	public Boolean getEditable() {
		return editable;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	public Boolean getAutoMeeting() {
		return autoMeeting;
	}

	public void setAutoMeeting(Boolean autoMeeting) {
		this.autoMeeting = autoMeeting;
	}

	public CalendarConfigurationDTO getConfigurationDTO() {
		return configurationDTO;
	}

	public void setConfigurationDTO(CalendarConfigurationDTO configurationDTO) {
		this.configurationDTO = configurationDTO;
	}
}
