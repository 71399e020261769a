/*
 * Holds one queue's configuration and live state as a serializable bean keyed by QueueEntityKey
 * through IdentifiableEntity, with nested DTOs for waiting calls, members, profiles, announcements
 * and on-hook waiting. Jackson picks the concrete class from the "DTOSubtype" JSON property, and a
 * payload without that property is read as a plain QueueDTO. The two nested enums turn their
 * constants into lowercase wire text with @JsonValue and read that text back with @JsonCreator
 * factories that fall back to UNKNOWN. The accessors only store and return references, with no
 * checks or copies, so a caller that changes a returned list or map changes this object.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.QueueEntityKey;

/**
 * Each name listed here is the value written to and read from "DTOSubtype"; a MultitenantQueueDTO
 * instance is written with "MultitenantQueueDTO" and read back as that class.
 */
@JsonSubTypes({
	@JsonSubTypes.Type(name = "QueueDTO", value = QueueDTO.class),
	@JsonSubTypes.Type(name = "MultitenantQueueDTO", value = MultitenantQueueDTO.class),
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "DTOSubtype", defaultImpl = QueueDTO.class)
public class QueueDTO extends IdentifiableEntity<QueueEntityKey> implements Serializable {

	// Holds the same text as the subtype name registered for this class above, so a change to
	// either has to be made to both.
	protected static final String DTO_SUBTYPE = "QueueDTO";

	// Java serialization checks this fixed value, so data serialized earlier only reads back while
	// it stays 1L.
	private static final long serialVersionUID = 1L;

	private List<ProfileDTO> profiles;
	private ProfileDTO activeProfile;

	// These accessors use fields that are declared further down; Java resolves field names
	// regardless of where in the class they are declared.
	public List<QueueCallDTO> getQueueCalls() {
		return queueCalls;
	}
	public void setQueueCalls(List<QueueCallDTO> queueCalls) {
		this.queueCalls = queueCalls;
	}
	public List<QueueMemberDTO> getQueueMembers() {
		return queueMembers;
	}
	public void setQueueMembers(List<QueueMemberDTO> queueMembers) {
		this.queueMembers = queueMembers;
	}
	public List<ProfileDTO> getProfiles() {
		return profiles;
	}
	public void setProfiles(List<ProfileDTO> profiles) {
		this.profiles = profiles;
	}
	public ContactDTO getContact() {
		return contact;
	}
	public void setContact(ContactDTO contact) {
		this.contact = contact;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public ProfileDTO getActiveProfile() {
		return activeProfile;
	}
	public void setActiveProfile(ProfileDTO activeProfile) {
		this.activeProfile = activeProfile;
	}
	public QueueState getQueueState() {
		return queueState;
	}
	public void setQueueState(QueueState queueState) {
		this.queueState = queueState;
	}
	
	private ContactDTO contact;
	
	private String description;

	private QueueState queueState;
	
	private NumberDTO number;
	@Deprecated
	private Boolean active;
	private String callSuffix;
	private Integer wrapUpTime;
	private Integer waitTimeLimit;
	private NumberDTO redirectTo;
	// Jackson writes the Integer keys of this map as JSON object keys, which are strings, and
	// parses them back to Integer on reading, so key 1 appears as "1" on the wire.
	private Map<Integer, NumberDTO> keyPressAlternatives;
	private Integer callInterval;
	private QueuePositionAnnounceDTO queuePositionAnnounce;
	private QueueOnHookWaitingDTO queueOnHookWaiting;
	private QueueExtraMessageDTO queueExtraMessage;
	private SoundDTO welcomeSound;
	private List<QueueCallDTO> queueCalls;
	private List<QueueMemberDTO> queueMembers;
	private QueueCallStrategy queueCallStrategy;
	private Integer priority;
	private SoundDTO waitingSound;
	private Boolean nameAsCallerId;
	private Boolean reportHoldTime;
	private Boolean onlyFollowMex;
	private LanguageDTO language;
	private QueueSettingsDTO settings;
	@Deprecated
	private List<LoggedCallDTO> loggedCalls;
	private Boolean isMainAnumber;
	private Boolean useOriginalCallerId;
	private Boolean editable;
	private Boolean onHookWaitIsAllowed;

	public String getCallSuffix() {
		return callSuffix;
	}
	public void setCallSuffix(String callSuffix) {
		this.callSuffix = callSuffix;
	}
	public Integer getWrapUpTime() {
		return wrapUpTime;
	}
	public void setWrapUpTime(Integer wrapUpTime) {
		this.wrapUpTime = wrapUpTime;
	}
	public Integer getWaitTimeLimit() {
		return waitTimeLimit;
	}
	public void setWaitTimeLimit(Integer waitTimeLimit) {
		this.waitTimeLimit = waitTimeLimit;
	}
	public NumberDTO getRedirectTo() {
		return redirectTo;
	}
	public void setRedirectTo(NumberDTO redirectTo) {
		this.redirectTo = redirectTo;
	}
	public Map<Integer, NumberDTO> getKeyPressAlternatives() {
		return keyPressAlternatives;
	}
	public void setKeyPressAlternatives(Map<Integer, NumberDTO> keyPressAlternatives) {
		this.keyPressAlternatives = keyPressAlternatives;
	}
	public Integer getCallInterval() {
		return callInterval;
	}
	public void setCallInterval(Integer callInterval) {
		this.callInterval = callInterval;
	}
	public QueuePositionAnnounceDTO getQueuePositionAnnounce() {
		return queuePositionAnnounce;
	}
	public void setQueuePositionAnnounce(QueuePositionAnnounceDTO queuePositionAnnounce) {
		this.queuePositionAnnounce = queuePositionAnnounce;
	}
	public QueueOnHookWaitingDTO getQueueOnHookWaiting() {
		return queueOnHookWaiting;
	}
	public void setQueueOnHookWaiting(QueueOnHookWaitingDTO queueOnHookWaiting) {
		this.queueOnHookWaiting = queueOnHookWaiting;
	}
	public QueueExtraMessageDTO getQueueExtraMessage() {
		return queueExtraMessage;
	}
	public void setQueueExtraMessage(QueueExtraMessageDTO queueExtraMessage) {
		this.queueExtraMessage = queueExtraMessage;
	}
	public SoundDTO getWelcomeSound() {
		return welcomeSound;
	}
	public void setWelcomeSound(SoundDTO welcomeSound) {
		this.welcomeSound = welcomeSound;
	}
	public QueueCallStrategy getQueueCallStrategy() {
		return queueCallStrategy;
	}
	public void setQueueCallStrategy(QueueCallStrategy queueCallStrategy) {
		this.queueCallStrategy = queueCallStrategy;
	}
	public Integer getPriority() {
		return priority;
	}
	public void setPriority(Integer priority) {
		this.priority = priority;
	}
	public NumberDTO getNumber() {
		return number;
	}
	public void setNumber(NumberDTO number) {
		this.number = number;
	}
	@Deprecated
	public Boolean getActive() {
		return active;
	}
	@Deprecated
	public void setActive(Boolean active) {
		this.active = active;
	}
	public SoundDTO getWaitingSound() {
		return waitingSound;
	}
	public void setWaitingSound(SoundDTO waitingSound) {
		this.waitingSound = waitingSound;
	}
	public Boolean getNameAsCallerId() {
		return nameAsCallerId;
	}
	public void setNameAsCallerId(Boolean nameAsCallerId) {
		this.nameAsCallerId = nameAsCallerId;
	}
	public Boolean getReportHoldTime() {
		return reportHoldTime;
	}
	public void setReportHoldTime(Boolean reportHoldTime) {
		this.reportHoldTime = reportHoldTime;
	}
	public Boolean getOnlyFollowMex() {
		return onlyFollowMex;
	}
	public void setOnlyFollowMex(Boolean onlyFollowMex) {
		this.onlyFollowMex = onlyFollowMex;
	}
	public LanguageDTO getLanguage() {
		return language;
	}
	public void setLanguage(LanguageDTO language) {
		this.language = language;
	}
	
	public QueueSettingsDTO getSettings() {
		return settings;
	}
	public void setSettings(QueueSettingsDTO settings) {
		this.settings = settings;
	}
	
	@Deprecated
	public List<LoggedCallDTO> getLoggedCalls() {
		return loggedCalls;
	}
	public void setLoggedCalls(List<LoggedCallDTO> loggedCalls) {
		this.loggedCalls = loggedCalls;
	}
	// By bean naming this getter yields the JSON property "isMainAnumber", because the "get"
	// prefix is the one that is removed and "is" stays part of the name.
	public Boolean getIsMainAnumber() {
		return isMainAnumber;
	}
	public void setIsMainAnumber(Boolean isMainAnumber) {
		this.isMainAnumber = isMainAnumber;
	}
	public Boolean getUseOriginalCallerId() {
		return useOriginalCallerId;
	}
	public void setUseOriginalCallerId(Boolean useOriginalCallerId) {
		this.useOriginalCallerId = useOriginalCallerId;
	}
	public Boolean getEditable() {
		return editable;
	}
	public void setEditable(Boolean editable) {
		this.editable = editable;
	}
	public void setOnHookWaitIsAllowed(Boolean onHookWaitIsAllowed) {
		this.onHookWaitIsAllowed = onHookWaitIsAllowed;
	}
	public Boolean getOnHookWaitIsAllowed() {
		return onHookWaitIsAllowed;
	}
	// Each constant stores the text that Jackson reads and writes; all of these texts are
	// different, so writing a constant and reading it back returns the same constant.
	public static enum QueueCallStrategy {
		@Deprecated RING("ring"),
		RING_ALL("ringall"),
		ROUNDROBIN("roundrobin"),
		LEAST_RECENT("leastrecent"),
		FEWEST_CALLS("fewestcalls"),
		RANDOM("random"),
		SEQUENTIAL("sequential"),
		UNKNOWN("unknown");
		
		private final String text;

		private QueueCallStrategy(String text) {
			this.text = text;
		}

		/**
		 * Compares the input with each constant's text in declaration order and is case-sensitive:
		 * "ringall" gives RING_ALL, while "RINGALL", an unlisted text or null gives UNKNOWN
		 * instead of an exception, since equals(null) is false.
		 */
		@JsonCreator public static QueueCallStrategy fromString(String value) {
			for (QueueCallStrategy v : values()) {
				if(v.text.equals(value))
					return v;
			}
			return UNKNOWN;
		}

		/**
		 * Because toString returns the wire text, string concatenation and logging show "ringall"
		 * instead of the constant name RING_ALL.
		 */
		@JsonValue @Override public String toString() {
			return text;
		}
	}

	// Maps queue availability to wire texts; the wire text of OPERATORS_BUSY is "busy", not its
	// constant name.
	public static enum QueueState {
		
		/**
		 * queue is open and can receive and serve calls
		 */
		AVAILABLE("available"),
		
		/**
		 * Queue is closed and may not receive calls
		 */
		UNAVAILABLE("unavailable"),
		/**
		 * Queue operator is busy, call may be rejected or accepted and put in waiting mode, this may depend on strategy and number of ongoing calls
		 */
		OPERATORS_BUSY("busy"),
		UNKNOWN("unknown");

		private final String text;

		private QueueState(String text) {
			this.text = text;
		}

		/**
		 * Same lookup rule as in QueueCallStrategy: "busy" gives OPERATORS_BUSY, while "BUSY",
		 * "operators_busy" or null gives UNKNOWN.
		 */
		@JsonCreator public static QueueState fromString(String value) {
			for (QueueState v : values()) {
				if(v.text.equals(value))
					return v;
			}
			return UNKNOWN;
		}

		@JsonValue @Override public String toString() {
			return text;
		}
	}
	
}
