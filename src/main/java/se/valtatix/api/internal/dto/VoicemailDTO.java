/*
 * Holds a voicemail's data as plain bean properties on top of the key it gets from
 * IdentifiableEntity with VoicemailEntityKey: a description, a number, a country, a contact,
 * settings, and lists of profiles and voice messages. Each getter returns the stored reference as
 * it is and each setter replaces it, so a list passed in is shared with the caller, not copied.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.VoicemailEntityKey;

/**
 * A shared voicemail with its messages.
 */
public class VoicemailDTO extends IdentifiableEntity<VoicemailEntityKey> implements Serializable {
    private static final long serialVersionUID = 1L;

    private String description;
    private NumberDTO number;
    private CountryDTO country;
    private ContactDTO contact;
    private VoicemailSettingsDTO settings;
    /**
     * Both lists are null until set, so readers must handle null as well as an empty list.
     */
    private List<ProfileDTO> profiles;
    private List<VoiceMessageDTO> voiceMessages;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public NumberDTO getNumber() {
        return number;
    }

    public void setNumber(NumberDTO number) {
        this.number = number;
    }

    public CountryDTO getCountry() {
        return country;
    }

    public void setCountry(CountryDTO country) {
        this.country = country;
    }

    public ContactDTO getContact() {
        return contact;
    }

    public void setContact(ContactDTO contact) {
        this.contact = contact;
    }

    public VoicemailSettingsDTO getSettings() {
        return settings;
    }

    public void setSettings(VoicemailSettingsDTO settings) {
        this.settings = settings;
    }

    public List<ProfileDTO> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<ProfileDTO> profiles) {
        this.profiles = profiles;
    }

    public List<VoiceMessageDTO> getVoiceMessages() {
        return voiceMessages;
    }

    public void setVoiceMessages(List<VoiceMessageDTO> voiceMessages) {
        this.voiceMessages = voiceMessages;
    }
}
