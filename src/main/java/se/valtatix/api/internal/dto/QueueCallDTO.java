package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Date;

import se.valtatix.api.internal.annotation.PersonalData;

/**
 * Data carried for one call waiting in or handled by a queue. Every field is a boxed type or
 * object, so any of them may be null when the sender did not set it.
 */
public class QueueCallDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private QueueMemberDTO agent;
	private Boolean answered;
	private NumberDTO caller;
	private ContactDTO callerContact;
	/**
	 * Kept alongside callerContact for older readers; new code should read the contact instead, as
	 * the getter's own comment warns this name can be wrong.
	 */
	@Deprecated
	@PersonalData
	private String callerName;
	private Date joinTime;
	private NumberDTO ocn;
	private NumberDTO originalCaller;
	private Integer originalPosition;
	private Integer position;
	private NumberDTO rdnis;
	private String rdnis_reason;
	/**
	 * Kept alongside caller for older readers; the string may carry prefixes, so new code should
	 * read the NumberDTO from getCaller.
	 */
	@Deprecated
	@PersonalData
	private String number;
	private Date startTime;

	/**
	 * 
	 * @return is sometimes a string with prefixes to indicate, for example, extensions. Use getCaller instead
	 */
	@Deprecated
	public String getNumber() {
		return number;
	}

	/**
	 * 
	 * @param number is sometimes a string with prefixes to indicate, for example, extensions. Use setCaller instead
	 */
	@Deprecated
	public void setNumber(String number) {
		this.number = number;
	}

	public NumberDTO getCaller() {
		return caller;
	}

	public void setCaller(NumberDTO caller) {
		this.caller = caller;
	}

	/**
	 * 
	 * @return is sometimes completely wrong but set to seem correct. Use getCallerContact instead
	 */
	@Deprecated
	public String getCallerName() {
		return callerName;
	}

	/**
	 * 
	 * @param callerName is sometimes completely wrong but set to seem correct. Use setCallerContact instead
	 */
	@Deprecated
	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	public Date getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(Date joinTime) {
		this.joinTime = joinTime;
	}

	/**
	 * The field is named ocn but is exposed through this longer accessor name, so a bean-based
	 * serializer sees the property as originalCalledNumber.
	 */
	public NumberDTO getOriginalCalledNumber() {
		return ocn;
	}

	public void setOriginalCalledNumber(NumberDTO ocn) {
		this.ocn = ocn;
	}

	public NumberDTO getOriginalCaller() {
		return originalCaller;
	}

	public void setOriginalCaller(NumberDTO originalCaller) {
		this.originalCaller = originalCaller;
	}

	public Integer getOriginalPosition() {
		return originalPosition;
	}

	public void setOriginalPosition(Integer originalPosition) {
		this.originalPosition = originalPosition;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public NumberDTO getRdnis() {
		return rdnis;
	}

	public void setRdnis(NumberDTO rdnis) {
		this.rdnis = rdnis;
	}

	/**
	 * Exposed as rdnisReason although the field is rdnis_reason, so the property name follows the
	 * getter and setter.
	 */
	public String getRdnisReason() {
		return rdnis_reason;
	}

	public void setRdnisReason(String rdnis_reason) {
		this.rdnis_reason = rdnis_reason;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Boolean getAnswered() {
		return answered;
	}

	/**
	 * The setter takes a primitive, so answered can never be set to null through it; it stays null
	 * only if the setter is never called, and a null argument would throw on unboxing.
	 */
	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	public QueueMemberDTO getAgent() {
		return agent;
	}

	public void setAgent(QueueMemberDTO agent) {
		this.agent = agent;
	}

	public ContactDTO getCallerContact() {
		return callerContact;
	}

	public void setCallerContact(ContactDTO callerContact) {
		this.callerContact = callerContact;
	}
}
