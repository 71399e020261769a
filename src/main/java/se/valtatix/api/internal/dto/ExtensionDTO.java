/*
 * Carries an extension's data for transfer. Its identity comes from the IdentifiableEntity key,
 * and every other field is a nullable reference that its accessors store and return as given, with
 * no checks or copying. Nested DTOs and lists are held by reference, so a caller that edits a
 * returned list also edits this object. The nested ExtensionState enum sets how the call state is
 * written to JSON and read back, mapping each constant to a short text form and back.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.List;

import se.valtatix.api.internal.entity.ChatUserEntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ExtensionDTO extends IdentifiableEntity<ExtensionEntityKey> implements Serializable {
    /**
     * Java serialization compares this number when reading, so a stream written under a different
     * value fails to deserialize.
     */
    private static final long serialVersionUID = 2L;

    private ProfileDTO activeProfile;
    private PositionDTO position;
    private SipInfoDTO sipInfo;
    private MobileSubscriptionDTO mobileSubscription;
    /**
     * Null until set; no empty-list default is created, and the same holds for every list field
     * here.
     */
    private List<ActiveCallDTO> activeCalls;
    @Deprecated
    private List<LoggedCallDTO> loggedCalls;
    @Deprecated
    private List<OperatorUserDTO> operatorUsers;
    /**
     * Jackson derives the property name from getState and setState, not from this private field,
     * so the JSON property is named state.
     */
    private ExtensionState extensionState;
    private List<VoiceMessageDTO> voiceMessages;
    private List<ProfileDTO> profiles;
    private ContactDTO contact;
    private ChatUserEntityKey chatUserKey;
    private String topRouteKey;
    private UsageDTO usage;
    private CalendarDTO calendar;
    /**
     * Boxed, so null is a third value apart from true and false; showPosition works the same way.
     */
    private Boolean admin;
    private MexaUserDTO mexaUser;
    private MobileExtensionDTO mobileExtension;
    private FlowLicenseDTO license;
    private Boolean showPosition;

    public PositionDTO getPosition() {
        return position;
    }

    public void setPosition(PositionDTO position) {
        this.position = position;
    }

    public MobileSubscriptionDTO getMobileSubscription() {
        return mobileSubscription;
    }

    public void setMobileSubscription(MobileSubscriptionDTO mobileSubscription) {
        this.mobileSubscription = mobileSubscription;
    }

    public SipInfoDTO getSipInfo() {
        return sipInfo;
    }

    public void setSipInfo(SipInfoDTO sipInfo) {
        this.sipInfo = sipInfo;
    }

    public List<ActiveCallDTO> getActiveCalls() {
        return activeCalls;
    }

    public List<ProfileDTO> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<ProfileDTO> profiles) {
        this.profiles = profiles;
    }

    public void setActiveCalls(List<ActiveCallDTO> activeCalls) {
        this.activeCalls = activeCalls;
    }

    public List<VoiceMessageDTO> getVoiceMessages() {
        return voiceMessages;
    }

    public void setVoiceMessages(List<VoiceMessageDTO> voiceMessages) {
        this.voiceMessages = voiceMessages;
    }

    public List<OperatorUserDTO> getOperatorUsers() {
        return operatorUsers;
    }

    public void setOperatorUsers(List<OperatorUserDTO> operatorUsers) {
        this.operatorUsers = operatorUsers;
    }

    @Deprecated
    public List<LoggedCallDTO> getLoggedCalls() {
        return loggedCalls;
    }

    public void setLoggedCalls(List<LoggedCallDTO> loggedCalls) {
        this.loggedCalls = loggedCalls;
    }

    public ContactDTO getContact() {
        return contact;
    }

    public void setContact(ContactDTO contact) {
        this.contact = contact;
    }

    public ChatUserEntityKey getChatUserKey() {
        return chatUserKey;
    }

    public void setChatUserKey(ChatUserEntityKey chatUserKey) {
        this.chatUserKey = chatUserKey;
    }

    public ProfileDTO getActiveProfile() {
        return activeProfile;
    }

    public void setActiveProfile(ProfileDTO activeProfile) {
        this.activeProfile = activeProfile;
    }

    public ExtensionState getState() {
        return extensionState;
    }

    public void setState(ExtensionState extensionState) {
        this.extensionState = extensionState;
    }

    public void setTopRouteKey(String topRouteKey) {
        this.topRouteKey = topRouteKey;
    }

    public String getTopRouteKey() {
        return topRouteKey;
    }

    public UsageDTO getUsage() {
        return usage;
    }

    public void setUsage(UsageDTO usage) {
        this.usage = usage;
    }

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public CalendarDTO getCalendar() {
        return calendar;
    }

    public void setCalendar(CalendarDTO calendar) {
        this.calendar = calendar;
    }

    public void setMexaUser(MexaUserDTO mexaUser) {
        this.mexaUser = mexaUser;
    }

    public MexaUserDTO getMexaUser() {
        return mexaUser;
    }

    public MobileExtensionDTO getMobileExtension() {
        return mobileExtension;
    }

    public void setMobileExtension(MobileExtensionDTO mobileExtension) {
        this.mobileExtension = mobileExtension;
    }

    public FlowLicenseDTO getLicense() {
        return license;
    }

    public void setLicense(FlowLicenseDTO license) {
        this.license = license;
    }

    public Boolean getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(Boolean showPosition) {
        this.showPosition = showPosition;
    }

    public enum ExtensionState {
        AVAILABLE("available"),
        UNAVAILABLE("unavailable"),
        IN_CALL("inCall"),
        RINGING_CALL("ringingCall"),
        UNKNOWN("unknown");

        private final String text;

        ExtensionState(String state) {
            this.text = state;
        }

        /**
         * Scans values() and compares the wire text, not the constant name, so inCall yields
         * IN_CALL while IN_CALL or InCall yields UNKNOWN. The match is case-sensitive. A null or
         * unlisted string also ends in UNKNOWN, because equals(null) is false, so reading an
         * unexpected state never throws.
         */
        @JsonCreator
        public static ExtensionState fromString(String string) {
            for (ExtensionState value : ExtensionState.values()) {
                if (value.text.equals(string)) {
                    return value;
                }
            }
            return UNKNOWN;
        }

        @JsonValue
        @Override
        public String toString() {
            // @JsonValue uses this method, so changing it changes the JSON form as well as plain
            // string output.
            return text;
        }
    }
}
