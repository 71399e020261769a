/*
 * Feeds a GridView of suggested colleagues. getView inflates or reuses a row, binds the item at
 * that position into a ViewHolder, loads the avatar with Glide, sets the title, and refreshes
 * presence and the phone icon. The adapter also records which holder currently shows each
 * position, so callers can refresh presence on visible rows without rebinding them. Each
 * ViewHolder shows a chat button only for extensions with a chat user key, and switches its phone
 * icon to a forwarding icon while the logged-in extension is in a call.
 */
package se.valtatix.android.otg.features.colleague;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import java.util.HashMap;
import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.holders.LiveCallViewHolder;
import se.valtatix.android.otg.shared.listeners.CallInterface;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.ExtensionDTO;

public class SuggestionsAdapter extends BaseAdapter {
    /**
     * Maps position to holder. getView keeps each holder under at most one position.
     */
    private HashMap<Integer, ViewHolder> colleagueItemViewHolderHashMap = new HashMap();
    private Context context;
    private ColleagueContract.AdapterActions mActionInterface;
    private CallInterface mCallInterface;
    private RequestManager mRequestManager;
    private LayoutInflater layoutinflater;
    /**
     * Null until setData is called; getCount then reports zero, so getItem and getItemId are not
     * reached.
     */
    private List<ColleagueItem> mColleagueItems;
    /**
     * Holds one row's views and the item bound to it. The action and call listeners stay null
     * until addActionListener, and clicks do nothing while they are null.
     */
    public static class ViewHolder extends LiveCallViewHolder {

        @BindView(R.id.title)
        ValtatixTextView title;
        @BindView(R.id.left_icon)
        ImageView leftIcon;
        @BindView(R.id.iconstatus)
        ImageView statusIcon;
        @BindView(R.id.call_layout)
        RelativeLayout callLayout;
        @BindView(R.id.message_layout)
        RelativeLayout mChat;
        @BindView(R.id.status_dot_layout)
        View statusDotLayout;

        private ColleagueItem mColleagueItem;
        private ColleagueContract.AdapterActions mActioninterface = null;
        private CallInterface mCallInterface = null;



        public ViewHolder(View itemview) {
            super(itemview);
            // Binding has to come before the listeners below, which use the bound fields.
            ButterKnife.bind(this, itemview);

            // phoneIcon and viewHolderExtension are inherited from LiveCallViewHolder, and
            // phoneIcon is looked up by hand because it has no binding here.
            phoneIcon = itemview.findViewById(R.id.call);

            // No item is bound yet, so only the logged-in extension's state decides the icon here.
            setPhoneIcon();

            // Each listener reads mColleagueItem at click time, so it follows whatever item the
            // holder is bound to then, not the item it had when it was built.
            leftIcon.setOnClickListener(view -> {
                if (mActioninterface != null) {
                    mActioninterface.showDetailView(mColleagueItem);
                }

            });
            mChat.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The cast to Extension is reached only when getHasChatHandleIconVisibility
                    // returns true, which it does only for extensions. The call also refreshes the
                    // chat button's visibility.
                    if (ViewHolder.this.mActioninterface != null && ViewHolder.this.getHasChatHandleIconVisibility()) {
                        ViewHolder.this.mActioninterface.showChat(((Extension) ViewHolder.this.mColleagueItem).getExtensionDTO());
                    }

                }
            });
            callLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (ViewHolder.this.mCallInterface != null) {
                        ViewHolder.this.mCallInterface.callAction(ViewHolder.this.mColleagueItem.getContact());
                    }

                }
            });
        }

        /**
         * The icon depends on the logged-in extension, not on this row: while it is IN_CALL the
         * forwarding icon is shown, and otherwise the plain call icon.
         */
        public void setPhoneIcon() {
            ExtensionDTO.ExtensionState extensionState = ValtatixApplication.getLoggedInExtension().getState();
            if (this.phoneIcon != null) {
                if (extensionState != null && extensionState == ExtensionDTO.ExtensionState.IN_CALL) {
                    if (mColleagueItem instanceof Extension) {

                        statusDotLayout.setVisibility(View.VISIBLE);
                        // viewHolderExtension is set in updateBLF. For example, with the logged-in
                        // user IN_CALL, a colleague in RINGING_CALL gets a red forwarding icon,
                        // and an idle colleague gets the plain forwarding icon.
                        if (viewHolderExtension != null && (viewHolderExtension.getState() == ExtensionDTO.ExtensionState.IN_CALL
                                || viewHolderExtension.getState() == ExtensionDTO.ExtensionState.RINGING_CALL)) {
                            this.phoneIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(this.phoneIcon.getContext(), R.drawable.ic_phone_forwarded_black_24dp, this.phoneIcon.getContext().getResources().getColor(R.color.app_red)));
                        } else {
                            this.phoneIcon.setImageResource(R.drawable.ic_phone_forwarded_black_24dp);
                        }
                    } else {
                        this.phoneIcon.setImageResource(R.drawable.ic_phone_forwarded_black_24dp);
                    }
                } else {
                    this.phoneIcon.setImageResource(R.drawable.ic_call_black_24dp);
                }
            }

        }

        public void addActionListener(ColleagueContract.AdapterActions actionInterface, CallInterface callInterface) {
            this.mActioninterface = actionInterface;
            this.mCallInterface = callInterface;
        }

        /**
         * Extensions show the status dot and have it updated through ValtatixListHelper. Contacts
         * hide the dot and clear any animation on the status icon. Favorites and plain
         * ContactItems match neither branch and leave the dot as it was.
         */
        public void updateBLF() {
            if (mColleagueItem instanceof Extension) {
                // Stored for setPhoneIcon, which colours the icon by this extension's state.
                this.viewHolderExtension = ((Extension)this.mColleagueItem).getExtensionDTO();
                statusDotLayout.setVisibility(View.VISIBLE);
                ValtatixListHelper.updateBLF(((Extension) mColleagueItem).getExtensionDTO(), this.statusIcon, null);
            } else if (mColleagueItem instanceof Contact) {
                statusDotLayout.setVisibility(View.GONE);
                this.statusIcon.setVisibility(View.GONE);
                this.statusIcon.setAnimation(null);
            }
            // Called only to refresh the chat button; the returned value is not needed here.
            getHasChatHandleIconVisibility();
            setPhoneIcon();
        }

        /**
         * Shows the chat button and returns true only for an Extension whose DTO has a chat user
         * key; otherwise it hides the button and returns false.
         */
        private boolean getHasChatHandleIconVisibility() {
            if (this.mColleagueItem != null && this.mColleagueItem instanceof Extension) {
                if (((Extension)this.mColleagueItem).getExtensionDTO() != null && ((Extension)this.mColleagueItem).getExtensionDTO().getChatUserKey() != null) {
                    this.mChat.setVisibility(View.VISIBLE);
                    return true;
                } else {
                    this.mChat.setVisibility(View.GONE);
                    return false;
                }
            } else {
                this.mChat.setVisibility(View.GONE);
                return false;
            }
        }

        /**
         * Only the item and the chat button change here. Presence and viewHolderExtension are
         * refreshed by updateBLF, which getView runs right after.
         */
        public void setItem(ColleagueItem colleagueItem) {
            this.mColleagueItem = colleagueItem;
            getHasChatHandleIconVisibility();
        }
    }

    public SuggestionsAdapter(List<ColleagueItem> colleagueItems, ColleagueContract.AdapterActions interfaceaction, CallInterface callInterface) {
        // Inflation uses the application context, not a context passed by the caller.
        this.context = ValtatixApplication.getAppContext();
        this.layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActionInterface = interfaceaction;
        mCallInterface = callInterface;
        mColleagueItems = colleagueItems;

    }

    public long getItemId(int i) {
        // Ids come from the item's hashCode, so they follow the item rather than its position, and
        // items with equal hash codes get equal ids.
        return mColleagueItems.get(i).hashCode();
    }

    public int getCount() {
        return mColleagueItems == null ? 0 : mColleagueItems.size();
    }

    public Object getItem(int i) {
        return mColleagueItems.get(i);
    }

    /**
     * Replaces the list reference only; the caller must then call notifyDataSetChanged, as
     * SuggestionsFragment does.
     */
    public void setData(List<ColleagueItem> mColleagueItems) {
        this.mColleagueItems = mColleagueItems;
    }

    /**
     * Returns null for positions that no row is currently bound to.
     */
    public SuggestionsAdapter.ViewHolder getViewHolderByposition(int position) {
        return this.colleagueItemViewHolderHashMap == null ? null : (SuggestionsAdapter.ViewHolder)this.colleagueItemViewHolderHashMap.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are inflated once and rebound on every call, so a recycled convertView shows the
        // item at the current position.
        if (convertView == null) {
            convertView = layoutinflater.inflate(R.layout.suggestion_list_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ColleagueItem item = (ColleagueItem)this.getItem(position);
        holder.setItem(item);
        holder.addActionListener(this.mActionInterface, this.mCallInterface);
        // The activity and Glide request manager are read from the action interface, so it must be
        // set before any row is drawn.
        GlideHelper.getOvalAvatar(this.mActionInterface.getActivity(), this.mActionInterface.getRequestManager(), item.getContact(), null).into(holder.leftIcon);
        holder.leftIcon.setVisibility(View.VISIBLE);
        if (item.getContact() != null) {
            holder.title.setText(ContactHelper.getContactTitleFromContact(item.getContact(), true));
        } else {
            // Clearing the title stops a reused row from keeping the previous item's title.
            holder.title.setText("");
        }

        holder.updateBLF();
        holder.setPhoneIcon();
        // Stores the holder under this position, dropping the position it was bound to before,
        // so the fragment can refresh presence later.
        this.colleagueItemViewHolderHashMap.values().remove(holder);
        // For example, a holder bound to position 3 and now reused for position 10 loses its entry
        // under 3 and is stored under 10, so getViewHolderByposition(3) then returns null.
        this.colleagueItemViewHolderHashMap.put(position, holder);
        return convertView;
    }

}
