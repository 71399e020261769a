/*
 * Title/value row view whose layout and attribute values (titleString, fontstyle, viewIcon1,
 * subTitleString) come from ValtatixAttributeViewBase. After inflation it pushes those attributes
 * into the bound child views. Callers then toggle the separator, value and arrow, and set texts
 * and a click listener on the container. The @BindView fields are filled by
 * ValtatixTitleValueView_ViewBinding, where leftIcon and subTitle are optional and may stay null.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;

public class ValtatixTitleValueView extends ValtatixAttributeViewBase {
    private final Logger LOG = LoggerFactory.getLogger(ValtatixTitleValueView.class);


    @BindView(R.id.title) public ValtatixTextView title;
    @BindView(R.id.value) public ValtatixTextView valueTextView;
    @BindView(R.id.container) protected LinearLayout rootView;
    @BindView(R.id.left_icon) protected ImageView leftIcon;
    @BindView(R.id.separator) protected View separator;
    @BindView(R.id.next) protected ImageView arrow;
    @BindView(R.id.subtitle) ValtatixTextView subTitle;

    public ValtatixTitleValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setDefaultLayout() {
        // Layout resource used for this view's content.
        layout = R.layout.valtatix_item_title_value_view;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // title is used without a null check, so it must already be bound here; leftIcon and
        // subTitle are checked because their bindings are optional.
        if (titleString != null) {
            title.setText(titleString);
        }
        // A fontstyle of 0 means no style attribute, so the layout's own font is kept; otherwise
        // the style's color is applied too.
        if (fontstyle != 0) {
            title.setFontStyle(fontstyle, true);
        }
        if (viewIcon1 != null && leftIcon != null) {
            leftIcon.setImageDrawable(viewIcon1);
            leftIcon.setVisibility(View.VISIBLE);
        }

        if (subTitle != null && subTitleString != null) {
            subTitle.setText(subTitleString);
        }
    }

    /**
     * The value text and the arrow are always shown opposite each other: showValue true gives a
     * value and no arrow, and false gives an arrow and no value.
     */
    public void setup(boolean showSeparator, boolean showValue) {
        if (!showSeparator) {
            separator.setVisibility(View.GONE);
        }
        else {
            separator.setVisibility(View.VISIBLE);
        }

        if (showValue) {
            showValue(true);
            showArrow(false);
        }
        else {
            showValue(false);
            showArrow(true);
        }
    }

    public void showArrow(boolean show) {
        if (show) {
            arrow.setVisibility(View.VISIBLE);
        }
        else {
            arrow.setVisibility(View.GONE);
        }
    }

    public void showValue(boolean show) {
        if (show) {
            valueTextView.setVisibility(View.VISIBLE);
        }
        else {
            valueTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Clicks are taken by the inner container, not by this view itself.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        rootView.setOnClickListener(clickListener);
    }

    /**
     * Hides or shows the inner container while this view keeps its own visibility; GONE also
     * removes the row's space.
     */
    public void setVisible(boolean show) {
        if (show) {
            rootView.setVisibility(View.VISIBLE);
        }
        else {
            rootView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setValue(String value) {
        valueTextView.setText(value);
    }
}
