/*
 * Carries one profile, keyed by a ProfileEntityKey held in IdentifiableEntity. It has text fields,
 * availability flags, an active-until date and a priority. It also holds nested call-forwarding,
 * caller-id, parallel-call and spoken-notification settings, queue and channel login lists, a
 * pre-refer sound and an SMS sender name id. Each member is a plain field with accessors, and
 * nested objects, lists and the date are kept by reference, not copied.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import se.valtatix.api.internal.annotation.PersonalData;
import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.ProfileEntityKey;

public class ProfileDTO extends IdentifiableEntity<ProfileEntityKey> implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * The wrapper types let every field stay null to mean not provided, apart from flags whose
     * setters take primitives.
     */
    private Integer plusId;
    private String description;
    private String defaultDuration;
    private String operatorNote;
    private Boolean defaultProfile;
    private Boolean available;
    private Boolean active;
    private Date activeUntil;
    private ProfileCallForwardingDTO callForwarding;
    private ProfileCallerIdDTO callerId;
    /**
     * The explicit null matches the default and keeps "not set" apart from false.
     */
    private Boolean recordCalls = null;
    private ProfileParallelCallsDTO parallelCalls;
    private ProfileSpokenNotificationDTO profileSpokenNotification;
    private Integer priority;
    private List<QueueLoginDTO> queueLoginList;
    private SoundDTO preReferSound;
    /**
     * The only field in this class that carries PersonalData.
     */
    @PersonalData
	private SMSSenderNameIdDTO smsSenderNameId;
    private List<ChannelLoginDTO> channelLoginList;

    public Integer getPlusId()
    {
        return plusId;
    }

    public void setPlusId(Integer plusId)
    {
        this.plusId=plusId;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description=description;
    }

    public String getDefaultDuration()
    {
        return defaultDuration;
    }

    public void setDefaultDuration(String defaultDuration)
    {
        this.defaultDuration=defaultDuration;
    }

    public String getOperatorNote()
    {
        return operatorNote;
    }

    public void setOperatorNote(String operatorNote)
    {
        this.operatorNote=operatorNote;
    }

    /**
     * Each deprecated is-method returns exactly what the matching get-method returns, null
     * included.
     */
    @Deprecated
    public Boolean isDefaultProfile()
    {
        return getDefaultProfile();
    }

    public Boolean getDefaultProfile()
    {
        return defaultProfile;
    }

    /**
     * Takes a primitive boolean, so once set, defaultProfile is never null again. setActive below
     * does the same, while setAvailable accepts null.
     */
    public void setDefaultProfile(boolean defaultProfile)
    {
        this.defaultProfile=defaultProfile;
    }

    @Deprecated
    public Boolean isAvailable()
    {
        return getAvailable();
    }

    public Boolean getAvailable()
    {
        return available;
    }

    public void setAvailable(Boolean available)
    {
        this.available=available;
    }

    @Deprecated
    public Boolean isActive()
    {
        return getActive();
    }

    public Boolean getActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active=active;
    }

    /**
     * The Date is stored as given, so later changes to that object show up here.
     */
    public void setActiveUntil(Date activeUntil)
    {
        this.activeUntil=activeUntil;
    }

    public Date getActiveUntil()
    {
        return activeUntil;
    }

    public ProfileCallForwardingDTO getCallForwarding()
    {
        return callForwarding;
    }

    public void setCallForwarding(ProfileCallForwardingDTO callForwarding)
    {
        this.callForwarding=callForwarding;
    }

    public ProfileCallerIdDTO getCallerId()
    {
        return callerId;
    }

    public void setCallerId(ProfileCallerIdDTO callerId)
    {
        this.callerId=callerId;
    }

    public Boolean getRecordCalls()
    {
        return recordCalls;
    }

    public void setRecordCalls(Boolean recordCalls)
    {
        this.recordCalls=recordCalls;
    }

    public ProfileParallelCallsDTO getParallelCalls()
    {
        return parallelCalls;
    }

    public void setParallelCalls(ProfileParallelCallsDTO parallelCalls)
    {
        this.parallelCalls=parallelCalls;
    }

    /**
     * The accessor names spokenNotification, not the field name profileSpokenNotification, set the
     * bean property name.
     */
    public ProfileSpokenNotificationDTO getSpokenNotification()
    {
        return profileSpokenNotification;
    }

    public void setSpokenNotification(ProfileSpokenNotificationDTO spokenNotification)
    {
        this.profileSpokenNotification=spokenNotification;
    }

    public Integer getPriority()
    {
        return priority;
    }

    public void setPriority(Integer priority)
    {
        this.priority=priority;
    }

    public List<QueueLoginDTO> getQueueLoginList()
    {
        return queueLoginList;
    }

    public void setQueueLoginList(List<QueueLoginDTO> queueLoginList)
    {
        this.queueLoginList=queueLoginList;
    }

    public SoundDTO getPreReferSound()
    {
        return preReferSound;
    }

    public void setPreReferSound(SoundDTO preReferSound)
    {
        this.preReferSound=preReferSound;
    }

	public SMSSenderNameIdDTO getSmsSenderNameId() {
		return smsSenderNameId;
	}

	public void setSmsSenderNameId(SMSSenderNameIdDTO smsSenderNameId) {
		this.smsSenderNameId = smsSenderNameId;
	}

	public List<ChannelLoginDTO> getChannelLoginList() {
		return channelLoginList;
	}

	public void setChannelLoginList(List<ChannelLoginDTO> channelLoginList) {
		this.channelLoginList = channelLoginList;
	}
}
