/*
 * Draws the queue's number row and its open/closed profile row from one QueueDTO. setup can run
 * again for a new queue, replacing values and listeners. Both rows forward taps to the listener: a
 * tap on the number asks it to call, and a tap on the profile row hands it the queue with its
 * active profiles.
 */
package se.valtatix.android.otg.features.queue.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.QueueUtils;
import se.valtatix.android.otg.shared.view.ValtatixTitleValueView;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;

/**
 * The queue's number, which calls the queue when tapped, and whether the queue is open, with its
 * active profile, which opens the profile selector when tapped.
 */
public class MainQueueInfoView extends LinearLayout {

    public interface MainQueueInfoViewListener {
        void showProfileSelector(QueueDTO queueDTO, List<ProfileDTO> selectedProfiles);

        void makeCall(NumberDTO number);
    }

    /**
     * Row showing the queue's number; it is only made clickable when the queue has a number.
     */
    private ValtatixTitleValueView mNumberItem;
    /**
     * Row whose title is open or closed and whose value is the active profile's description.
     */
    private ValtatixTitleValueView mProfileItem;

    public MainQueueInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.main_queue_info, this);
        mNumberItem = findViewById(R.id.queue_number_item);
        mProfileItem = findViewById(R.id.queue_profile_item);
        // The two rows are configured with different first flags, true for the number row and
        // false for the profile row.
        mNumberItem.setup(true, true);
        mProfileItem.setup(false, true);
    }

    public void setup(QueueDTO queueDTO, MainQueueInfoViewListener listener) {
        NumberDTO number = queueDTO.getNumber();
        mNumberItem.setValue(ContactHelper.checkIfNumberDTOhasNumber(number) ? ContactHelper.getDisplayNumberFromNumberDTO(number) : "");
        // The number is tested twice with the same helper. With no number, the value is empty and
        // null is passed as the listener.
        mNumberItem.setClickListener(ContactHelper.checkIfNumberDTOhasNumber(number) ? v -> listener.makeCall(number) : null);

        // Only profiles whose getActive is Boolean.TRUE are collected; false or null leaves a
        // profile out. A queue with no profile list yields an empty list.
        List<ProfileDTO> activeProfiles = new ArrayList<>();
        if (queueDTO.getProfiles() != null) {
            for (ProfileDTO profile : queueDTO.getProfiles()) {
                if (Boolean.TRUE.equals(profile.getActive())) {
                    activeProfiles.add(profile);
                }
            }
        }
        // The title depends on QueueUtils.isQueueOpen, not on whether an active profile exists.
        mProfileItem.setTitle(getContext().getString(QueueUtils.isQueueOpen(queueDTO) ? R.string.open : R.string.closed));
        // A queue with no active profile shows an empty value, but the row still opens the
        // selector.
        mProfileItem.setValue(queueDTO.getActiveProfile() != null ? queueDTO.getActiveProfile().getDescription() : "");
        mProfileItem.setClickListener(v -> listener.showProfileSelector(queueDTO, activeProfiles));
    }
}
