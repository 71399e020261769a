/*
 * A list row that inflates its layout and holds an expandable area with chat, call and info
 * buttons. On each bind the adapter feeds it through setup, addActionListeners, setPosition and
 * addExpandedListener. Button clicks then act on the stored item through those listeners and
 * collapse the area afterwards. The view also listens to its own expandable area: it pulses
 * horizontally when expansion starts, and passes its row position to the outer listener once
 * expanded.
 */
package se.valtatix.android.otg.features.colleague;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.module.expandableview.ValtatixExpandableInterface;
import se.valtatix.android.otg.module.expandableview.ValtatixExpandableView;
import se.valtatix.android.otg.shared.listeners.CallInterface;

public class TopListItemView  extends RelativeLayout implements ValtatixExpandableInterface {
    private static final Logger LOG = LoggerFactory.getLogger(TopListItemView.class);
    public ImageView mCall;
    public ValtatixExpandableView expandableView;
    ColleagueItem mColleagueItem;
    Context mContext;
    private ImageView mChat, mInfo;
    private CallInterface mCallInterface;
    /**
     * The row index from the last bind, passed on when the row expands.
     */
    private int mPosition;

    private ValtatixExpandableInterface mExpandedListener;
    private ColleagueContract.AdapterActions mActionInterface;

    public void setPosition(int position){
        mPosition = position;
    }

    public TopListItemView(Context context) {
        super(context);
        init(context);
    }

    public TopListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void onExpanded(View view) {
        // On API 16 and older, it replaces the expanded view's layout params with its current
        // width, full parent height, placement right of the visible content and 20 px top and
        // bottom margins.
        if(Build.VERSION.SDK_INT <= 16) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.visible_content);
            layoutParams.setMargins(0, 20, 0, 20);
            view.setLayoutParams(layoutParams);
        }
        if(mExpandedListener != null)
            mExpandedListener.onExpanded(mPosition);
    }

    @Override
    public void onCollapsed() {

    }

    @Override
    public void onStartExpanding(View view) {
        // Over 300 ms the X scale rises from 1 to 1.05 and back to 1, while Y stays at 1.
        ObjectAnimator growX = ObjectAnimator.ofFloat(view, "ScaleX", 1f, 1.025f, 1.05f, 1.025f, 1f);
        ObjectAnimator growY = ObjectAnimator.ofFloat(view, "ScaleY", 1f);

        AnimatorSet growShrink = new AnimatorSet();
        growShrink.setDuration(300);
        growShrink.playTogether(growX, growY);
        growShrink.start();
    }

    /**
     * This variant is left empty here; the outer listener receives the position instead.
     */
    @Override
    public void onExpanded(int position) {

    }

    /**
     * Both constructors call this. The buttons are looked up inside the expandable area, not the
     * whole row.
     */
    void init( Context context){
        mContext = context;
        expandableView = (ValtatixExpandableView) inflate(context, R.layout.toplist_view_colleague, this).findViewById(R.id.expandable_content);
        expandableView.setListener(this);
        mChat = (ImageView) expandableView.findViewById(R.id.chat);
        mChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mActionInterface != null)
                {
                    // The cast relies on setup, which shows the chat button only for Extension
                    // items.
                    mActionInterface.showChat(((Extension)mColleagueItem).getExtensionDTO());
                    expandableView.collapse();
                }
            }
        });

        mCall = (ImageView) expandableView.findViewById(R.id.call);
        mCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until addActionListeners has supplied a listener.
                if(mCallInterface != null) {
                    mCallInterface.callAction(mColleagueItem.getContact());
                    expandableView.collapse();
                }
            }
        });
        mInfo = (ImageView) expandableView.findViewById(R.id.contact);
        mInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mActionInterface != null) {
                    mActionInterface.showDetailView(mColleagueItem);
                    expandableView.collapse();
                }
            }
        });
        expandableView.setOrientation(ValtatixExpandableView.Orientation.HORIZONTAL);
    }

    /**
     * Chat is visible only for an Extension whose DTO has a non-null chat user key. Every other
     * item hides it, so a reused row drops its earlier state.
     */
    public void setup(ColleagueItem item) {
        mColleagueItem = item;
        if (item instanceof Extension && ((Extension)item).getExtensionDTO().getChatUserKey() != null)
            mChat.setVisibility(View.VISIBLE);
        else
            mChat.setVisibility(View.GONE);

    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void addExpandedListener(ValtatixExpandableInterface expandedListener) {
        mExpandedListener = expandedListener;
    }

    public void addActionListeners(CallInterface callInterface, ColleagueContract.AdapterActions actionInterface){
        mCallInterface = callInterface;
        mActionInterface = actionInterface;
    }
}
