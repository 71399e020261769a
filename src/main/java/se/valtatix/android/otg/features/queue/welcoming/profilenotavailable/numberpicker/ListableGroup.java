/*
 * Holds one header group of an expandable list: a title, a group type, a visibility flag and a
 * list position that stays -1 until setPosition is called. Two groups are equal, and hash alike,
 * when their titles are equal. Type, visibility and position play no part in that, so the title
 * alone acts as the group's identity in sets and map keys.
 */
package se.valtatix.android.otg.features.queue.welcoming.profilenotavailable.numberpicker;

/**
 * Model used for groups in expandable lists. See Listable for model used for contacts etc.
 */
public class ListableGroup {
	
	public static enum ListableGroupType {
		EXTENSION, CONTACT, PBX, UNKNOWN, SHARED_VOICEMAIL, CONFERENCE
	}
	
	private ListableGroupType mType = ListableGroupType.UNKNOWN;
	private String mTitle = "";
	private boolean mVisible = true;
	
	/** -1 until a position has been set */
	private int mPosition = -1;
	
	public ListableGroup(String title, ListableGroupType type) {
		this.mTitle = title;
		this.mType = type;
	}
	
	public CharSequence getTitle() {
		return mTitle;
	}
	
	public ListableGroupType getType() {
		return mType;
	}
	
	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int pos) {
		this.mPosition = pos;
	}

	@Override
	public String toString() { 
		return mTitle;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the title feeds the hash, matching equals. A null title hashes to 31 (31 * 1 + 0).
		result = prime * result + ((mTitle == null) ? 0 : mTitle.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a subclass instance never equals a plain
		// ListableGroup even with the same title.
		if (getClass() != obj.getClass())
			return false;
		ListableGroup other = (ListableGroup) obj;
		if (mTitle == null) {
			if (other.mTitle != null)
				return false;
		} else if (!mTitle.equals(other.mTitle))
			return false;
		return true;
	}
	
	public void setVisible(boolean visible) {
		this.mVisible = visible;
	}
	
	public boolean isVisible() {
		return mVisible;
	}
}
