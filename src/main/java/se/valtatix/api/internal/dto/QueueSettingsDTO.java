/*
 * Holds several independent lists of settings data in one serializable object: languages, waiting
 * and standard sounds, call strategies and on-hook waiting callback entries, plus a deprecated
 * per-language map of welcome sounds. Each setter stores the given reference and each getter
 * returns it, so no list is copied and a caller that changes a returned list changes this object.
 * Fields start as null and no setter checks its argument, so readers must handle both null and
 * empty lists.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import se.valtatix.api.internal.entity.LanguageEntityKey;

@SuppressWarnings("UnusedDeclaration")
public class QueueSettingsDTO implements Serializable {


    private List<LanguageDTO> languages;

    /**
     * Waiting and standard sounds are separate lists of the same SoundDTO type, and nothing here
     * stops one sound from appearing in both.
     */
    private List<SoundDTO> waitingSounds;

    private List<SoundDTO> standardSounds;

    /**
     * Elements are values of the enum nested in QueueDTO, not a type declared in this file.
     */
    private List<QueueDTO.QueueCallStrategy> queueCallStrategies;

    private List<OnHookWaitingCallbackDTO> onHookWaitingCallbackNumbers;

    /**
     * Keyed by LanguageEntityKey, so each language maps to its own list of sounds, and an absent
     * key is distinct from an empty list.
     */
    @Deprecated
    private Map<LanguageEntityKey, List<SoundDTO>> defaultWelcomeSounds;

    public List<LanguageDTO> getLanguages() {
        return languages;
    }

    public void setLanguages(List<LanguageDTO> languages) {
        this.languages = languages;
    }


    public List<QueueDTO.QueueCallStrategy> getQueueCallStrategies() {
        return queueCallStrategies;
    }

    public void setQueueCallStrategies(List<QueueDTO.QueueCallStrategy> queueCallStrategies) {
        this.queueCallStrategies = queueCallStrategies;
    }

    public List<SoundDTO> getWaitingSounds() {
        return waitingSounds;
    }

    public void setWaitingSounds(List<SoundDTO> waitingSounds) {
        this.waitingSounds = waitingSounds;
    }

    public List<SoundDTO> getStandardSounds() {
        return standardSounds;
    }

    public void setStandardSounds(List<SoundDTO> standardSounds) {
        this.standardSounds = standardSounds;
    }

    public List<OnHookWaitingCallbackDTO> getOnHookWaitingCallbackNumbers() {
        return onHookWaitingCallbackNumbers;
    }

    public void setOnHookWaitingCallbackNumbers(List<OnHookWaitingCallbackDTO> onHookWaitingCallbackNumbers) {
        this.onHookWaitingCallbackNumbers = onHookWaitingCallbackNumbers;
    }

    @Deprecated
    public Map<LanguageEntityKey, List<SoundDTO>> getDefaultWelcomeSounds() {
        return defaultWelcomeSounds;
    }

    @Deprecated
    public void setDefaultWelcomeSounds(Map<LanguageEntityKey, List<SoundDTO>> defaultWelcomeSounds) {
        this.defaultWelcomeSounds = defaultWelcomeSounds;
    }
}
