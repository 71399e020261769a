/*
 * Toolbar view whose icons, title and right text come from attribute values in
 * ValtatixAttributeViewBase and whose clicks are reported to a ToolbarViewInterface. setUp must be
 * called after the views are bound. It marks the view as set up, shows or hides each part
 * depending on whether its attribute was given, then wires click listeners that call the
 * interface. setTitle can change the title later, and setToolbarOnlineMode swaps the toolbar
 * background between two drawables.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;

public class ValtatixToolbarView extends ValtatixAttributeViewBase {
    private final Logger LOG = LoggerFactory.getLogger(ValtatixToolbarView.class);

    @BindView(R.id.toolbar_back_button_area) public LinearLayout backPressArea;
    @BindView(R.id.toolbar_left_icon) public ImageView leftIcon;
    @BindView(R.id.toolbar_title) public TextView mTitle;
    @BindView(R.id.toolbar_right_icon) public ImageView rightIcon;
    @BindView(R.id.progress_bar_for_update) public ProgressBar rightProgressBar;
    @BindView(R.id.toolbar_right_text) public TextView rightText;
    @BindView(R.id.toolbarwidget) Toolbar toolbarWidget;

    /**
     * Public flag that only setUp sets; nothing here resets it.
     */
    public boolean setup = false;

    private boolean mShowBackBtn;
    private ToolbarViewInterface mToolbarViewInterface;

    public ValtatixToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setDefaultLayout() {
        layout = R.layout.valtatix_toolbar_view;
    }

    /**
     * The listeners read mToolbarViewInterface at click time, so a null interface fails on the
     * first click rather than here.
     */
    public void setUp(ToolbarViewInterface toolbarViewInterface, boolean showBackBtn) {
        setup = true;
        mShowBackBtn = showBackBtn;

        setIcons();
        mToolbarViewInterface = toolbarViewInterface;
        setupListeners();
    }

    private void setIcons() {

        if (leftIconDrawable != null) {
            leftIcon.setImageDrawable(leftIconDrawable);
        }
        else {
            // A missing left icon is GONE and frees its space, while a missing right icon below is
            // INVISIBLE and still takes its space.
            leftIcon.setVisibility(GONE);
        }
        if (rightIconDrawable != null) {
            rightIcon.setImageDrawable(rightIconDrawable);
        }
        else {
            rightIcon.setVisibility(INVISIBLE);
        }
        if (titleString != null) {
            mTitle.setText(titleString);
        }
        else {
            // A null title hides the title view; setTitle can later make it visible again.
            mTitle.setVisibility(GONE);
        }
        if (rightTextString != null) {
            rightText.setText(rightTextString);
        }
        else {
            rightText.setVisibility(GONE);
        }
    }

    private void setupListeners() {
        backPressArea.setOnClickListener( view -> mToolbarViewInterface.onBackBtnClicked());

        // The back area is only made visible when requested; with false it keeps the visibility
        // set by the layout.
        if (mShowBackBtn) {
            backPressArea.setVisibility(VISIBLE);
        }

        leftIcon.setOnClickListener( view -> mToolbarViewInterface.onLeftIconClicked());
        rightIcon.setOnClickListener( view -> mToolbarViewInterface.onRightIconClicked());
        rightText.setOnClickListener( view -> mToolbarViewInterface.onRightTextClicked());
    }

    public void setTitle(String title) {
        // Null titles are ignored, leaving the previous text and visibility.
        if (title != null) {
            titleString = title;
            mTitle.setText(title);
            mTitle.setVisibility(VISIBLE);
        }
    }

    public void setToolbarOnlineMode(boolean onlineMode) {
        if (onlineMode) {
            // true selects the north drawable and false the south one.
            toolbarWidget.setBackground(getResources().getDrawable(R.drawable.apptheme_actionbar_north_drawable_color));
        }
        else {
            toolbarWidget.setBackground(getResources().getDrawable(R.drawable.apptheme_actionbar_south_drawable_color));
        }
    }


    /**
     * Callbacks for toolbar clicks; setToolbarTitle is part of the contract but this view never
     * calls it.
     */
    public interface ToolbarViewInterface {
        void setToolbarTitle(String title);
        void onLeftIconClicked();
        void onRightIconClicked();
        void onBackBtnClicked();
        void onRightTextClicked();
    }
}
