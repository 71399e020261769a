/*
 * Self-inflating switch row that reads its title from styled attributes in the constructor and
 * adds its child layout right away. When the row is inflated from XML, onFinishInflate then binds
 * the child views and applies the stored title, so the title must be in mTitleText before that
 * point. setUp wires the switch to a listener with either a string id or an object.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;

/**
 * Switch row with a title taken from the first attribute of valtatix_view_property. The listener
 * receives either a string id or an object, depending on which setUp is called.
 */
public class ValtatixSwitchListItem extends LinearLayout {

    private final Logger LOG = LoggerFactory.getLogger(ValtatixSwitchListItem.class);

    @BindView(R.id.container)
    protected LinearLayout rootView;
    @BindView(R.id.separator)
    View separator;
    @BindView(R.id.valtatix_switch_title)
    public ValtatixTextView title;
    @BindView(R.id.valtatix_switch)
    public ValtatixSwitch switchBtn;

    private String mTitleText = "";
    private String mId = "";
    private Object mObject = null;

    public interface SwitchInterface {
        void switchAction(boolean check, String id);

        void switchAction(boolean check, Object object);
    }

    public ValtatixSwitchListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read before inflating children; setTitle recycles the array.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.valtatix_view_property);
        setTitle(array);

        init(context);
    }

    private void setTitle(TypedArray array) {
        // Index 0 is the first attribute of the styleable; a missing value leaves the title empty.
        CharSequence string = array.getString(0);

        if (string != null) {
            mTitleText = string.toString();
        }

        array.recycle();
    }

    public void init(Context context) {
        // Adds the row layout as children of this view.
        inflate(context, R.layout.valtatix_switch_list_item, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are bound here, so fields such as title and switchBtn are null until
        // onFinishInflate has run.
        ButterKnife.bind(this);
        title.setText(mTitleText);
    }

    /**
     * The switch holds only one listener, so whichever setUp ran last decides which switchAction
     * overload fires. A hidden separator is never shown again.
     */
    public void setUp(boolean showSeparator, final SwitchInterface listener, final String id) {
        rootView.setVisibility(VISIBLE);
        mId = id;
        switchBtn.setOnCheckedChangeListener((compoundButton, b) -> listener.switchAction(b, mId));

        if(!showSeparator){
            separator.setVisibility(GONE);
        }
    }

    public void setUp(boolean showSeparator, final SwitchInterface listener, final Object object) {
        rootView.setVisibility(VISIBLE);
        mObject = object;
        switchBtn.setOnCheckedChangeListener((compoundButton, b) -> listener.switchAction(b, mObject));

        if(!showSeparator){
            separator.setVisibility(GONE);
        }
    }

    /**
     * Only enables or disables the switch; the title and listener are not changed.
     */
    public void setSwitchEnabled(boolean enabled) {
        switchBtn.setEnabled(enabled);
    }
}
