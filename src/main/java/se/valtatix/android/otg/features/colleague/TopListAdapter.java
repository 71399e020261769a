/*
 * Shows colleague items as RecyclerView rows, each row a TopListItemView with a sliding action
 * area. On every bind, the item goes to both the holder and its item view, and the call, action
 * and expand listeners are attached. Tapping the avatar toggles the row open or shut. The adapter
 * remembers the last row it opened, so opening another row collapses the earlier one. Screen width
 * is measured once from the first bound row and handed to every row's expandable area. Row ids
 * come from the item's hashCode, not its index.
 */
package se.valtatix.android.otg.features.colleague;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.module.expandableview.ValtatixExpandableInterface;
import se.valtatix.android.otg.module.expandableview.ValtatixExpandableView;
import se.valtatix.android.otg.shared.holders.LiveCallViewHolder;
import se.valtatix.android.otg.shared.listeners.CallInterface;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.ExtensionDTO;

public class TopListAdapter extends RecyclerView.Adapter<TopListAdapter.ViewHolder> {
    private static final Logger LOG = LoggerFactory.getLogger(TopListAdapter.class);
    private List<ColleagueItem> mColleagueItems = new ArrayList<>();
    /**
     * -1 means not yet measured; the first bind fills it in.
     */
    private int widthOfScreen = -1;
    /**
     * The row most recently opened by an avatar tap, paired with mExpandedPosition; they start as
     * null and -1.
     */
    private ValtatixExpandableView lastExpandedView = null;
    private ValtatixExpandableInterface mExpandedListener;
    private CallInterface mCallInterface;
    private ColleagueContract.AdapterActions mActionInterface;
    private int mExpandedPosition = -1;

    public TopListAdapter(CallInterface callInterface, ColleagueContract.AdapterActions actionInterface){
        // Ids are stable because getItemId uses the item's hashCode, so one item keeps its id when
        // the list order changes.
        setHasStableIds(true);
        mCallInterface = callInterface;
        mActionInterface = actionInterface;
    }

    /**
     * Reads the default display's width in pixels through WindowManager, and stores it for all
     * later binds.
     */
    private void getWidthOfScreen(Context context){

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(metrics);
        widthOfScreen = metrics.widthPixels;

    }

    public void setExpandedListener(ValtatixExpandableInterface listener){
        mExpandedListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Note not index based!! We use the hashcode for the object
        return mColleagueItems.get(position).hashCode();
    }

    /**
     * Keeps the caller's list reference itself and sends no change notification.
     */
    public void setData(List<ColleagueItem> topList){
        mColleagueItems = topList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.toplist_listitem, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The whole list is copied to an array on every bind just to pick one entry. A position
        // outside the list throws.
        ColleagueItem item = mColleagueItems.toArray(new ColleagueItem[0])[position];
        holder.setItem(item);
        final TopListItemView topListItemView = holder.topListItemView;
        // setup reads the item that setItem stored just above, so those two calls must stay in
        // this order.
        topListItemView.setup(holder.mColleagueItem);
        topListItemView.addActionListeners(mCallInterface, mActionInterface);
        topListItemView.setPosition(position);

        // Without a listener, the view keeps whatever expand listener it held before.
        if(mExpandedListener != null)
            topListItemView.addExpandedListener(mExpandedListener);

        // The width is measured once, from the context of the first row that is bound.
        if(widthOfScreen < 0)
            getWidthOfScreen(topListItemView.getContext());

        topListItemView.expandableView.widthOfScreen = widthOfScreen;


        // The listener is replaced on each bind and captures this holder and its item view.
        holder.leftIcon.setOnClickListener(v -> {
            // The state is read before toggling, so the branch below knows whether this tap opened
            // the row or closed it.
            boolean wasExpanded = topListItemView.expandableView.expanded;
            ((ValtatixExpandableView)topListItemView.expandableView).toggleExpandCollapse();
            // Only an opening tap updates the tracking. Example: opening row 2 records 2; opening
            // row 5 collapses row 2's view and records 5; closing row 5 leaves 5 recorded.
            if(!wasExpanded) {
                // The position check skips the collapse when the recorded row is the one just
                // tapped, such as a row reopened after being closed.
                if (lastExpandedView != null)
                    if (mExpandedPosition != holder.getAdapterPosition())
                        lastExpandedView.collapse();

                lastExpandedView = topListItemView.expandableView;
                mExpandedPosition = holder.getAdapterPosition();
            }

        });

        // Contact items without a contact get an empty title, so a recycled holder shows no earlier name.
        if(item.getContact() != null)
            holder.title.setText(ContactHelper.getContactTitleFromContact(item.getContact(), true));
        else
            holder.title.setText("");

        // The contact may be null here, as it is for the empty-title case above.
        GlideHelper
            .getOvalAvatar(mActionInterface.getActivity(), mActionInterface.getRequestManager(), item.getContact(), null)
            .into(holder.leftIcon);

        holder.leftIcon.setVisibility(View.VISIBLE);
        // updateBLF refreshes viewHolderExtension before it calls setPhoneIcon, which reads that
        // field.
        holder.updateBLF();
        holder.setPhoneIcon();
    }

    @Override
    public int getItemCount() {
        return mColleagueItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows use one layout, so there is a single view type.
        return 0;
    }

    public static class ViewHolder  extends LiveCallViewHolder {

        @BindView(R.id.left_icon)
        ImageView leftIcon;
        @BindView(R.id.iconstatus)
        ImageView statusIcon;
        @BindView(R.id.toplist_view)
        TopListItemView topListItemView;
        @BindView(R.id.status_dot_layout)
        View statusDotLayout;
        @BindView(R.id.title)
        ValtatixTextView title;
        /**
         * Set by setItem on each bind. It stays null until then, so the constructor's setPhoneIcon
         * call takes the non-extension branches.
         */
        private ColleagueItem mColleagueItem;

        /**
         * For an Extension, it stores the DTO, shows the status dot and lets ValtatixListHelper
         * set the status icon. For a Contact, it hides the dot and the icon and clears the icon's
         * animation. Any other type leaves those views unchanged.
         */
        @Override
        public void updateBLF() {
            if(mColleagueItem instanceof Extension) {
                viewHolderExtension = ((Extension)mColleagueItem).getExtensionDTO();
                statusDotLayout.setVisibility(View.VISIBLE);
                ValtatixListHelper.updateBLF(((Extension)mColleagueItem).getExtensionDTO(), statusIcon, null);
            }else if (mColleagueItem instanceof Contact){
                statusDotLayout.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                statusIcon.setAnimation(null);
            }
            setPhoneIcon();
        }

        public void setItem(ColleagueItem col){
            mColleagueItem = col;
        }

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding must come before the next line, since topListItemView is only filled in by
            // it.
            ButterKnife.bind(this, itemView);
            phoneIcon = topListItemView.mCall;
            setPhoneIcon();
        }

        @Override
        public void setPhoneIcon(){

            // The icon depends first on the logged-in extension's state: during its call every row
            // shows the forward icon, and otherwise the plain call icon.
            ExtensionDTO.ExtensionState currentState = ValtatixApplication.getLoggedInExtension().getState();


            if (phoneIcon != null){
                if (currentState != null && currentState == ExtensionDTO.ExtensionState.IN_CALL) {
                    if (mColleagueItem instanceof Extension) {
                        statusDotLayout.setVisibility(View.VISIBLE);

                        // The forward icon turns red when this row's extension, as last stored by
                        // updateBLF, is in a call or ringing.
                        if (viewHolderExtension != null && (viewHolderExtension.getState() == ExtensionDTO.ExtensionState.IN_CALL || viewHolderExtension.getState() == ExtensionDTO.ExtensionState.RINGING_CALL)) {
                            phoneIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(phoneIcon.getContext(), R.drawable.ic_phone_forwarded_black_24dp, phoneIcon.getContext().getResources().getColor(R.color.app_red)));
                        } else {
                            phoneIcon.setImageResource(R.drawable.ic_phone_forwarded_black_24dp);
                        }
                    }else{
                        phoneIcon.setImageResource(R.drawable.ic_phone_forwarded_black_24dp);
                    }
                }else{
                    phoneIcon.setImageResource(R.drawable.ic_call_black_24dp);
                }
            }
        }
    }
}
