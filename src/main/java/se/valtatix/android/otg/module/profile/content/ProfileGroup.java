/*
 * Titled group of profiles. getChildren returns the live list, so additions through addChild show
 * at once, and ProfileListAdapter uses the first child to stand for the whole group.
 */
package se.valtatix.android.otg.module.profile.content;

import java.util.ArrayList;
import java.util.List;

import se.valtatix.api.internal.dto.ProfileDTO;

public class ProfileGroup {
    private final List<ProfileDTO> children = new ArrayList<>();
    private String mGroupTitle;

    public ProfileGroup(String title) {
        mGroupTitle = title;
    }

    public void addChild(ProfileDTO child) {
        children.add(child);
    }

    public List<ProfileDTO> getChildren() {
        return children;
    }

    public CharSequence getTitle() {
        return mGroupTitle;
    }
}
