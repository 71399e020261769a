/*
 * Describes one refer with its contact, number, language, profiles, the keys of the queues it
 * refers to and the root of its refer node tree, plus a ReferState written as lowercase JSON text.
 * Several fields and accessors are deprecated yet are still stored and returned. Accessors pass
 * references through unchanged, so lists and nested DTOs are shared with the caller.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.List;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.QueueEntityKey;
import se.valtatix.api.internal.entity.ReferEntityKey;

@SuppressWarnings("UnusedDeclaration")
public class ReferDTO extends IdentifiableEntity<ReferEntityKey> implements Serializable {

    private static final long serialVersionUID = 1l;

    @Deprecated
    private String name;

    private ContactDTO contact;

    private String context;

    private String description;

    @Deprecated
    private Boolean active;

    private Boolean isMainAnumber;

    /**
     * Read through ReferState.fromString, so an unrecognized text from JSON becomes UNKNOWN
     * instead of failing.
     */
    private ReferState referState;

    @Deprecated
    private List<LoggedCallDTO> loggedCalls;

    private LanguageDTO language;

    /**
     * A separate reference from the profiles list; nothing here requires the active profile to be
     * one of its elements.
     */
    private ProfileDTO activeProfile;

    private NumberDTO number;

    /**
     * Holds queue keys rather than full QueueDTO objects.
     */
    private List<QueueEntityKey> referredQueues;

    private List<ProfileDTO> profiles;

    /**
     * Root of a tree built from ReferNodeDTO and its subtypes; child nodes hang off each node's
     * events list.
     */
    private ReferNodeDTO referNodeTree;

    public static enum ReferState {
        AVAILABLE("available"),
        UNAVAILABLE("unavailable"),
        UNKNOWN("unknown");

        private final String text;

        /**
         * Each constant keeps its lowercase wire text, which toString returns and fromString
         * matches.
         */
        ReferState(final String text) { this.text = text; }

        @JsonCreator
        public static ReferState fromString(String text) {
            // Matching is exact and case-sensitive: "available" gives AVAILABLE, but "AVAILABLE"
            // or a null text give UNKNOWN, because equals is called on the stored text and returns
            // false for null.
            for(ReferState state : values())
                if(state.text.equals(text))
                    return state;
            return UNKNOWN;
        }

        @JsonValue
        public String toString() { return text; }
    }



    public List<QueueEntityKey> getReferredQueues() {
        return referredQueues;
    }

    public void setReferredQueues(List<QueueEntityKey> referredQueues) {
        this.referredQueues = referredQueues;
    }

    public List<ProfileDTO> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<ProfileDTO> profiles) {
        this.profiles = profiles;
    }

    @Deprecated
    public String getName() {
        return name;
    }

    @Deprecated
    public void setName(String name) {
        this.name = name;
    }

    public ContactDTO getContact() {
        return contact;
    }

    public void setContact(ContactDTO contact) {
        this.contact = contact;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public ReferNodeDTO getReferNodeTree() {
        return referNodeTree;
    }

    public void setReferNodeTree(ReferNodeDTO referNodeTree) {
        this.referNodeTree = referNodeTree;
    }

    public ProfileDTO getActiveProfile() {
        return activeProfile;
    }

    public void setActiveProfile(ProfileDTO activeProfile) {
        this.activeProfile = activeProfile;
    }

    public ReferState getReferState() {
        return referState;
    }

    public void setReferState(ReferState referState) {
        this.referState = referState;
    }

    public NumberDTO getNumber() {
        return number;
    }

    public void setNumber(NumberDTO number) {
        this.number = number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Deprecated
    public Boolean getActive() {
        return active;
    }

    @Deprecated
    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * Because the getter is named getIsMainAnumber, a bean-style JSON mapping calls the property
     * isMainAnumber; renaming the accessor renames that property.
     */
    public Boolean getIsMainAnumber() {
        return isMainAnumber;
    }

    public void setIsMainAnumber(Boolean isMainAnumber) {
        this.isMainAnumber = isMainAnumber;
    }

    @Deprecated
    public List<LoggedCallDTO> getLoggedCalls() {
        return loggedCalls;
    }

    public void setLoggedCalls(List<LoggedCallDTO> loggedCalls) {
        this.loggedCalls = loggedCalls;
    }

    public LanguageDTO getLanguage() {
        return language;
    }

    public void setLanguage(LanguageDTO language) {
        this.language = language;
    }
}
