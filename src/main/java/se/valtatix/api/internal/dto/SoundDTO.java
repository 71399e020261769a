/*
 * Describes one sound, keyed by SoundEntityKey through IdentifiableEntity, with its name, length,
 * visibility, usage tags and playback URL.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Set;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.SoundEntityKey;

public class SoundDTO extends IdentifiableEntity<SoundEntityKey> implements Serializable {
	/**
	 * Java serialization checks this value, so changing it makes previously serialized SoundDTO
	 * instances unreadable.
	 */
	private static final long serialVersionUID = 2L;
	private String name;
	private String description;
	/**
	 * Length in whole seconds; as an Integer it may be null.
	 */
	private Integer durationSeconds;
	/**
	 * The path field and its accessors are deprecated; playbackURL is the other location field
	 * this class carries.
	 */
	@Deprecated
	private String path;
	/**
	 * Kept as a String, so leading zeros in the PIN are preserved.
	 */
	private String recordingPIN;
	private Boolean privateSound;
	/**
	 * A set of strings, so each usage tag appears at most once.
	 */
	private Set<String> usage;
	private String playbackURL;

	public String getPlaybackURL() {
		return playbackURL;
	}

	public void setPlaybackURL(String playbackURL) {
		this.playbackURL = playbackURL;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRecordingPIN() {
		return recordingPIN;
	}

	public void setRecordingPIN(String recordingPIN) {
		this.recordingPIN = recordingPIN;
	}

	public Boolean getPrivateSound() {
		return privateSound;
	}

	public void setPrivateSound(Boolean privateSound) {
		this.privateSound = privateSound;
	}

    public Set<String> getUsage() {
        return usage;
    }

    public void setUsage(Set<String> usage) {
        this.usage = usage;
    }
	public Integer getDurationSeconds() {
		return durationSeconds;
	}

	public void setDurationSeconds(Integer durationSeconds) {
		this.durationSeconds = durationSeconds;
	}

	@Deprecated
	public String getPath() {
		return path;
	}

	@Deprecated
	public void setPath(String path) {
		this.path = path;
	}
}
