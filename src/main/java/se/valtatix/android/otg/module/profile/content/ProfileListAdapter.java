/*
 * Shows profile groups as an expandable list and turns taps into profile activations. Group rows
 * show the title and an availability dot, and are highlighted when the first child's key id equals
 * mActiveTitleId. Tapping a group activates its first child with an end time from its default
 * duration. Child rows offer "activate now", with no end date, and "activate until", which opens a
 * date dialog seeded with a computed time. Every activation goes to the single
 * ActivateProfileListener.
 */
package se.valtatix.android.otg.module.profile.content;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.dialog.TimeDateSelectorDialog;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.api.internal.dto.ProfileDTO;

public class ProfileListAdapter extends BaseExpandableListAdapter {
    private static final Logger LOG = LoggerFactory.getLogger(ProfileListAdapter.class);
    private LayoutInflater mInflater;
    /**
     * Read with get(position), so keys must run 0 to size minus 1; a missing key gives null.
     */
    private SparseArray<ProfileGroup> mGroups;
    private Activity mActivity;
    /**
     * Group key id to highlight; -1 or null means no highlight.
     */
    private Integer mActiveTitleId = -1;

    /**
     * Only one listener is held; adding another replaces it.
     */
    private ActivateProfileListener listener = null;

    public ProfileListAdapter(Activity activity, SparseArray<ProfileGroup> groups) {
        super();
        mActivity = activity;
        mGroups = groups;
        mInflater = mActivity.getLayoutInflater();
    }

    /**
     * Empties the previous array in place before replacing it, so a caller still holding it sees
     * it empty. The list is not notified here.
     */
    public void setGroups(SparseArray<ProfileGroup> groups) {
        if (mGroups != null)
            mGroups.clear();
        mGroups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mGroups != null) {
            // Assumes the group exists at that position.
            return mGroups.get(groupPosition).getChildren().get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are all 0, which hasStableIds returning false allows.
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mGroups != null && mGroups.get(groupPosition) != null && mGroups.get(groupPosition).getChildren() != null) {
            return mGroups.get(groupPosition).getChildren().size();
        }
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ProfileDTO child = (ProfileDTO) getChild(groupPosition, childPosition);
        ProfileDuration profileDuration = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_presence_dialog_list_item_child, null);
        }

        View activateForNowButton = convertView.findViewById(R.id.fragment_presence_dialog_activate_for_now_button);
        activateForNowButton.setTag(child);
        activateForNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchActivateProfile((ProfileDTO) v.getTag(), null);
            }
        });

        try {
            // A parse failure leaves profileDuration null, which below is treated like an
            // indefinite duration.
            profileDuration = DateFormatHelper.parseDefaultDuration(child.getDefaultDuration());
        } catch (IOException io) {
            LOG.trace("ProfileDuration Error parsing profile duration" + io.getMessage());
        }


        // Starts at now. An active profile with activeUntil uses that time; otherwise a
        // non-indefinite default duration uses its end. Example: an inactive profile with a fixed
        // default duration seeds the dialog with that end, and with an indefinite one it seeds
        // now.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        if (child.getActive() && child.getActiveUntil() != null) {
            cal.setTime(child.getActiveUntil());
        } else {
            if (profileDuration != null && profileDuration.getType() != ProfileDuration.Type.INDEFINITE)
                cal.setTime(profileDuration.getDurationEnd());
        }

        View activateUntilButton = (convertView.findViewById(R.id.fragment_presence_dialog_activate_until_button));
        ImageView activateUntilIcon = (ImageView) convertView.findViewById(R.id.fragment_presence_dialog_activate_until_icon);
        // A null default flag counts as not default, so the until button and icon show.
        if (child.getDefaultProfile() != null && child.getDefaultProfile()) {
            activateUntilButton.setVisibility(View.GONE);
            activateUntilIcon.setVisibility(View.GONE);
        } else {
            activateUntilButton.setVisibility(View.VISIBLE);
            activateUntilIcon.setVisibility(View.VISIBLE);
        }

        activateUntilButton.setTag(child);
        activateUntilButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bind captures its own calendar, so the dialog opens at the time computed
                // for this child.
                setTimeSelection((ProfileDTO) v.getTag(), cal);
            }
        });

        return convertView;
    }

    /**
     * Opens the dialog at cal and passes the chosen date to the listener, if one is set.
     */
    private void setTimeSelection(final ProfileDTO profile, Calendar cal) {
        new TimeDateSelectorDialog(mActivity, cal, new TimeDateSelectorDialog.OnTimeDateSelectedInterface() {
            @Override
            public void onTimeDateSelected(Date date) {
                if (listener != null)
                    listener.activateProfile(profile, date);
            }
        }).show();
    }

    @Override
    public int getGroupCount() {
        if (mGroups != null) {
            return mGroups.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (mGroups != null) {
            return mGroups.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_presence_dialog_list_group, null);
        }

        // Acts on the group's first child. An inactive profile with a non-indefinite default
        // duration is activated until that duration's end; an indefinite or unparseable duration
        // activates it with a null end.
        View.OnClickListener activationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileDTO profile = null;
                List<ProfileDTO> profileList = null;
                if (mGroups != null) {
                    profileList = mGroups.get(groupPosition).getChildren();
                    if (profileList != null && profileList.size() > 0) {
                        profile = profileList.get(0);
                    }
                }

                ProfileDuration profileDuration = null;
                if (profile != null) {
                    try {
                        profileDuration = DateFormatHelper.parseDefaultDuration(profile.getDefaultDuration());
                    } catch (IOException io) {
                        LOG.trace("ProfileDuration Error parsing profile duration", io);
                    }

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());

                    if (profile.getActive() && profile.getActiveUntil() != null) {
                        cal.setTime(profile.getActiveUntil());
                    } else {
                        if (profileDuration != null && profileDuration.getType() != ProfileDuration.Type.INDEFINITE) {
                            cal.setTime(profileDuration.getDurationEnd());
                            dispatchActivateProfile(profile, cal.getTime());
                        } else {
                            dispatchActivateProfile(profile, null);
                        }
                    }
                }
            }
        };


        // Reads the first child below, so every group must hold at least one profile.
        final ProfileGroup group = (ProfileGroup) getGroup(groupPosition);
        TextView groupTitle = (TextView) convertView.findViewById(R.id.dialog_list_item_text);
        groupTitle.setText(group.getTitle());

        RelativeLayout mainLayout = (RelativeLayout) convertView.findViewById(R.id.profileselection_listitem_container);
        mainLayout.setBackgroundColor(Color.TRANSPARENT);

        // Highlights the row when the first child's key id matches, e.g. mActiveTitleId 7 and key
        // id 7.
        if (mActiveTitleId != null && mActiveTitleId > -1) {
            if (group.getChildren().get(0).getKey().getId() != null && group.getChildren().get(0).getKey().getId().intValue() == mActiveTitleId.intValue())
                mainLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.app_super_light_grey));
        }


        // Only the click area takes the tap, not the whole row.
        convertView.findViewById(R.id.click_area).setOnClickListener(activationClickListener);

        ImageView calendarImageView = (ImageView) convertView.findViewById(R.id.dialog_list_item_group_image);
        if (group.getChildren().get(0).getAvailable()) {
            calendarImageView.setImageResource(R.drawable.status_oval_online);
        } else {
            calendarImageView.setImageResource(R.drawable.status_oval_offline);
        }

        ImageView groupInfoImageView = (ImageView) convertView.findViewById(R.id.group_info_image);
        // Info icon
        groupInfoImageView.setImageDrawable(ImageHelperUtils.getDrawableInColor(mActivity, R.drawable.ic_schedule_black_18dp, mActivity.getResources().getColor(R.color.flow_mid_grey)));

        return convertView;
    }

    /**
     * The value is compared with each group's first child key id, and the redraw applies the
     * highlight.
     */
    public void setActiveBackground(Integer backgroundTitle) {
        mActiveTitleId = backgroundTitle;
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


    public void addActivateProfileListener(ActivateProfileListener listener) {
        this.listener = listener;
    }

    /**
     * Single path for activations; with no listener the tap is dropped.
     */
    private void dispatchActivateProfile(ProfileDTO profile, Date date) {
        if (listener != null)
            listener.activateProfile(profile, date);
    }


    public interface ActivateProfileListener {
        void activateProfile(ProfileDTO profile, Date date);
    }

    /**
     * Empties the groups in place without notifying the list.
     */
    public void clear() {
        if (mGroups != null)
            mGroups.clear();
    }
}
