/*
 * Provides a placeholder view for screens with nothing to show, with a title, a description, an
 * image and an optional action button. Both constructors call init, which inflates the layout into
 * this view and looks up the child views. Every setter uses a field that init fills, so init must
 * finish before any of them runs. setupInteractiveSection stores the listener and shows the button
 * only when CustomerUtils.isFlowAndAdmin() is true. display shows or hides the inner container
 * rather than the view itself.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.utils.CustomerUtils;

public class ValtatixEmptyView extends RelativeLayout {
    ValtatixTextView mTitle;
    ValtatixTextView mDescription;
    ValtatixEmptyviewListener mListener;
    ImageView interactiveBtn;
    ValtatixTextView interactiveBtnText;
    View rootView;
    LinearLayout rootContainer;
    View interactiveSection;
    AppCompatImageView emptyviewImage;

    public ValtatixEmptyView(Context context) {
        super(context);
        init(context);
    }

    public ValtatixEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        // Passing this as the parent attaches the layout's children here and returns this view, so
        // rootView is the empty view itself and the lookups below search its children.
        rootView = inflate(context, R.layout.valtatix_empty_view, this);
        rootContainer =  rootView.findViewById(R.id.valtatix_empty_view_container);
        interactiveSection = rootView.findViewById(R.id.interactive_section);
        interactiveBtn = rootView.findViewById(R.id.interactive_button);
        interactiveBtnText =
                (ValtatixTextView) rootView.findViewById(R.id.interactive_btn_text);
        mTitle = rootView.findViewById(R.id.empty_view_title);
        mDescription = rootView.findViewById(R.id.empty_view_description);
        emptyviewImage = rootView.findViewById(R.id.emptyview_image);
    }

    /**
     * The click lambda reads mListener when the button is tapped, so a later call replaces the
     * callback. When the check fails, the text is not applied and the whole section is set to
     * GONE.
     */
    public void setupInteractiveSection(ValtatixEmptyviewListener onValtatixViewListener, String text){
        mListener = onValtatixViewListener;
        if(CustomerUtils.isFlowAndAdmin()){
            interactiveBtnText.setText(text);
            interactiveSection.setVisibility(View.VISIBLE);
            interactiveBtn.setVisibility(View.VISIBLE);
            interactiveBtnText.setVisibility(View.VISIBLE);
            interactiveBtn.setOnClickListener(view -> mListener.onValtatixEmptyviewBtnClick());
        } else {
            interactiveSection.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
       mTitle.setText(title);
    }

    public void setDescription(String description) {
       mDescription.setText(description);
    }

    public void setImage(int resId) {
        emptyviewImage.setImageResource(resId);
    }

    /**
     * GONE hides the container so that it also takes no layout space, while this view keeps its
     * own visibility.
     */
    public void display(boolean display){
        if(display){
            rootContainer.setVisibility(VISIBLE);
        } else {
            rootContainer.setVisibility(GONE);
        }
    }

    /**
     * Callback for the single interactive button, called from its click listener.
     */
    public interface ValtatixEmptyviewListener {
        void onValtatixEmptyviewBtnClick();
    }
}
