/*
 * Binds a list of queue members to RecyclerView rows in two modes. Normal mode shows a login
 * switch for editable members and reports toggles. Edit mode shows a drag handle, lets editable
 * members be tapped to select them, and attaches an ItemTouchHelper driven by ValtatixTouch, which
 * is given this adapter as its ItemTouchHelperAdapter. Selection state lives in the
 * QueueChangedListener, which the adapter asks on every bind. Reorders, removals and status
 * changes are all handed to that listener, not stored here.
 */
package se.valtatix.android.otg.features.queue.overview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.valtatix.android.otg.GlideApp;
import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.view.ValtatixSwitch;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.QueueMemberDTO;

public class QueueMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ValtatixTouch.ItemTouchHelperAdapter {
    /**
     * The only row type; onCreateViewHolder inflates the same member layout whatever viewType it
     * gets.
     */
    private static final int TYPE_ITEM = 1;
    /**
     * Static and reloaded by each constructor, so all adapters and the static ItemViewHolder share
     * the animations from the latest adapter created.
     */
    public static Animation flipAnimationToMiddle;
    public static Animation flipAnimationFromMiddle;
    private final RecyclerView recyclerView;
    protected ColleagueContract.GlideInterface mGlideInterface;
    /**
     * Held by reference, not copied, so onItemMove swaps entries in the caller's own list;
     * updateQueue replaces the reference.
     */
    private List<QueueMemberDTO> members;
    private Context mContext;
    private QueueChangedListener queueChangedListener;
    /**
     * Built once around a ValtatixTouch callback for this adapter. setEditable attaches it to
     * recyclerView or detaches it.
     */
    private final ItemTouchHelper itemTouchHelper;
    private boolean editable = false;

    public QueueMemberAdapter(Context context, ColleagueContract.GlideInterface glideInterface, QueueChangedListener queueChangedListener, List<QueueMemberDTO> members, final RecyclerView recyclerView) {
        super();
        this.queueChangedListener = queueChangedListener;
        this.mContext = context;
        this.members = members;
        this.recyclerView = recyclerView;
        this.mGlideInterface = glideInterface;
        ValtatixTouch callback = new ValtatixTouch(this);
        itemTouchHelper = new ItemTouchHelper(callback);
        flipAnimationToMiddle = AnimationUtils.loadAnimation(context, R.anim.flip_to_middle);
        flipAnimationFromMiddle = AnimationUtils.loadAnimation(context, R.anim.flip_from_middle);
    }

    /**
     * Replaces the list reference and rebinds every row, with no per-item change notifications.
     */
    public void updateQueue(List<QueueMemberDTO> queueMembers) {
        this.members = queueMembers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.queue_info_activity_member_list_item, parent, false);

        return new ItemViewHolder(view);
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder holder1 = (ItemViewHolder) holder;
        final QueueMemberDTO bind = members.get(position);
        // A null entry skips binding, leaving the recycled row showing whatever it last held.
        if(bind != null) {
            holder1.bindQueueMemberDTO(mContext, mGlideInterface, bind, this.editable, queueChangedListener);
            // Pressing the handle starts the drag at once and tells the listener a drag began;
            // lifting the finger ends it. Returning true consumes every touch on the handle, which
            // is only visible in edit mode while the helper is attached.
            holder1.reorderIcon.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    queueChangedListener.onItemDrag(false);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    queueChangedListener.onItemDrag(true);
                    itemTouchHelper.startDrag(holder);
                }
                return true;
            });
        }
    }

    /**
     * Clears any Glide loads recorded in glideTargets so a recycled row gets no image meant for
     * its old member. mContext must be an Activity, or the cast throws.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            for (Target target : itemViewHolder.glideTargets) {
                GlideApp.with((Activity) mContext).clear(target);
            }
        }
    }

    @Override
    public int getItemCount() {
        return editable ? members.size() : members.size();
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * notifyDataSetChanged is needed because bindQueueMemberDTO picks the switch or the handle
     * from the editable flag, and rows change only when rebound.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            itemTouchHelper.attachToRecyclerView(null);
        } else {
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        notifyDataSetChanged();
    }

    /**
     * Collections.swap exchanges only the two positions, so a drag across several rows needs one
     * call per row passed. A single call from 0 to 3 on [A,B,C,D] would give [D,B,C,A].
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(members, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The list is already in its new order from the onItemMove calls. The positions are not used,
     * and the listener receives the whole list.
     */
    @Override
    public void onDrop(int fromPosition, int toPosition) {
        queueChangedListener.onItemDrag(false);
        queueChangedListener.OnReorder(members);
    }

    /**
     * The adapter neither removes the entry nor notifies; the listener must change the data and
     * refresh the adapter, for example through updateQueue.
     */
    @Override
    public void onItemDismiss(int position) {
        queueChangedListener.remove(members.get(position));
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView leftTopText;
        public TextView leftBottomText;
        public ImageView statusIcon;
        public View statusLayout;
        public TextView rightTopText;
        public TextView rightBottomText;
        public ImageView leftIcon;
        public ImageView centerIcon;
        public ImageView reorderIcon;
        public ValtatixSwitch switchCompat;
        public View row;
        /**
         * Read by onViewRecycled to clear each Glide target when the row is recycled.
         */
        public List<Target> glideTargets = new ArrayList<>();
        public RelativeLayout titleContainer;
        public RelativeLayout statusContainer;

        public ItemViewHolder(View view) {
            super(view);
            row = view.findViewById(R.id.queue_member_item_rootview);
            leftTopText = view.findViewById(android.R.id.title);
            leftBottomText = view.findViewById(android.R.id.summary);
            statusIcon = view.findViewById(R.id.iconstatus);
            statusLayout = view.findViewById(R.id.status_dot_layout);
            rightTopText = view.findViewById(android.R.id.text1);
            rightBottomText = view.findViewById(android.R.id.text2);
            leftIcon = view.findViewById(android.R.id.icon);
            centerIcon = view.findViewById(android.R.id.icon2);
            reorderIcon = view.findViewById(R.id.queue_member_logged_in_reorder);
            switchCompat = view.findViewById(R.id.queue_member_logged_in_toggle);

            titleContainer = view.findViewById(R.id.profileTitleContainer);
            statusContainer = view.findViewById(R.id.profileStatusContainer);
        }

        /**
         * Shows a login switch or a drag handle depending on edit mode, then sets the title,
         * status and avatar. The member's extension is looked up in the API client cache only when
         * it has an extension key and a client exists.
         */
        public void bindQueueMemberDTO(Context mContext, ColleagueContract.GlideInterface glideInterfaceParma, QueueMemberDTO bind, boolean editable, QueueChangedListener queueChangedListener) {
            Context context = mContext;

            ColleagueContract.GlideInterface glideInterface = glideInterfaceParma;

            ExtensionDTO extensionDTO = null;

            if (bind.getExtensionKey() != null && ValtatixApplication.getAPIClient() != null) {
                extensionDTO = ValtatixApplication.getAPIClient().getCache().getExtension(bind.getExtensionKey());
            }


            if (editable) {
                switchCompat.setVisibility(View.GONE);
                reorderIcon.setVisibility(View.VISIBLE);
                Drawable drawable = ImageHelperUtils.getDrawableInColor(context, R.drawable.ic_reorder_white_24dp, context.getResources().getColor(R.color.flow_grey_lightest_25));
                reorderIcon.setImageDrawable(drawable);
                // Only members marked editable can be selected. A tap asks the listener for the
                // current state, flips it, and animates the avatar to the check icon or back to
                // the account icon.
                if (bind.getEditable()) {
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (queueChangedListener.isMemberDTOSelected(bind)) {
                                queueChangedListener.deselectMemberDTO(bind);
                                ImageHelperUtils.flipAnimateAvatarImageView(context, glideInterface, bind.getContact(), leftIcon, R.drawable.ic_account_circle_white_48dp, statusLayout, flipAnimationToMiddle, flipAnimationFromMiddle, true, null);
                            } else {
                                queueChangedListener.selectMemberDTO(bind);
                                ImageHelperUtils.flipAnimateAvatarImageView(context, glideInterface, bind.getContact(), leftIcon, R.drawable.ic_check_circle_black_48px, statusLayout, flipAnimationToMiddle, flipAnimationFromMiddle, false, null);
                            }
                        }
                    });
                } else {
                    // Member can't be selected
                    row.setOnClickListener(null);
                }
            } else {
                if (bind.getEditable()) {
                    switchCompat.setVisibility(View.VISIBLE);
                } else {
                    switchCompat.setVisibility(View.GONE);
                }

                // A null logged-in value leaves the switch as the recycled row had it.
                if (bind != null && bind.getLoggedIn() != null) {
                    switchCompat.setCheckedSilent(bind.getLoggedIn());
                }
                reorderIcon.setVisibility(View.GONE);
                // Reinstalled on every bind so that toggles report the member now bound, not one
                // from a recycled row.
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        queueChangedListener.statusChanged(bind, isChecked);
                    }
                });

                // No selection outside edit mode
                row.setOnClickListener(null);
            }

            // Show userstatus
            QueueMemberAdapter.setProfileAndStatusText(context, bind, statusContainer, titleContainer);

            // The status icon is updated only when the extension has an active profile and a
            // state; otherwise it keeps what the row showed before.
            if (extensionDTO != null && extensionDTO.getActiveProfile() != null) {
                if (extensionDTO.getState() != null) {
                    ValtatixListHelper.setLiveExtensionState(statusIcon, extensionDTO.getState());
                }
            }

            // Selection is re-read on every bind, so a selected row scrolled back into view shows
            // the check icon and hides the status dot, without the flip animation.
            if (queueChangedListener.isMemberDTOSelected(bind)) {
                statusLayout.setVisibility(View.INVISIBLE);
                leftIcon.setImageResource(R.drawable.ic_check_circle_black_48px);
            } else {
                statusLayout.setVisibility(View.VISIBLE);
                ImageHelperUtils.setAvatarAsync(context, glideInterface, bind.getContact(), leftIcon);
            }
        }
    }

    /**
     * Null and false both count as logged out: the summary is cleared, the title greyed and the
     * status container hidden. Only true shows the logged-in text. A missing contact clears the
     * title.
     */
    private static void setProfileAndStatusText(Context mContext, QueueMemberDTO queueMemberDTO, RelativeLayout statusContainer, RelativeLayout titleContainer2) {
        final Context context = mContext;
        String contactTitle;
        TextView tv1 = (TextView) titleContainer2.findViewById(android.R.id.title);
        TextView tv2 = (TextView) statusContainer.findViewById(android.R.id.summary);

        if (queueMemberDTO.getContact() != null) {
            // show the contact title
            contactTitle = ContactHelper.getContactTitleFromContact(queueMemberDTO.getContact(), false);
            tv1.setText(contactTitle);
        } else {
            // no data yet
            tv1.setText(null);
        }

        if (queueMemberDTO.getLoggedIn() == null || !queueMemberDTO.getLoggedIn()) {
            tv2.setText(null);
            tv1.setTextColor(context.getResources().getColor(R.color.flow_mid_grey_50_custom));
            statusContainer.setVisibility(View.GONE);
        } else {
            tv2.setText(context.getText(R.string.queue_logged_in));
            tv1.setTextColor(context.getResources().getColor(R.color.flow_grey_light_50));
            statusContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives every change the adapter does not apply itself; the adapter ignores the boolean
     * results. The implementer keeps the selection state, which the adapter queries through
     * isMemberDTOSelected.
     */
    public interface QueueChangedListener {

        boolean OnReorder(List<QueueMemberDTO> queueMemberDTOList);

        boolean remove(QueueMemberDTO queueMemberDTO);

        boolean selectMemberDTO(QueueMemberDTO queueMemberDTO);

        boolean deselectMemberDTO(QueueMemberDTO queueMemberDTO);

        boolean isMemberDTOSelected(QueueMemberDTO queueMemberDTO);

        boolean statusChanged(QueueMemberDTO queueMemberDTO, boolean checked);

        /**
         * True when a drag on the reorder handle starts; false when the finger lifts or an item is
         * dropped.
         */
        void onItemDrag(boolean b);
    }
}
