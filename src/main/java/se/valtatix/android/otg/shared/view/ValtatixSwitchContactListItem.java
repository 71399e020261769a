/*
 * Switch row with a title, built on an attribute-driven base view, that reports toggles together
 * with an id supplied by the caller. setUp has to be called before the row is used: it makes the
 * row visible, wires the switch to the listener and can hide the separator.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;

public class ValtatixSwitchContactListItem extends ValtatixAttributeViewBase {

    private final Logger LOG = LoggerFactory.getLogger(ValtatixSwitchContactListItem.class);

    @BindView(R.id.container)
    protected LinearLayout rootView;
    @BindView(R.id.separator)
    View separator;
    @BindView(R.id.valtatix_switch_title)
    ValtatixTextView title;
    @BindView(R.id.valtatix_switch)
    public ValtatixSwitch switchBtn;

    private String mId = "";

    public interface SwitchInterface {
        void switchAction(boolean check, String id);
    }

    public ValtatixSwitchContactListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setDefaultLayout() {
        // Layout resource for this row, assigned to the inherited layout field.
        layout = R.layout.valtatix_contact_switch_list_item;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title.setText(titleString);
    }

    /**
     * The listener gets the new checked state and the id from the latest setUp call. A separator
     * hidden once stays hidden, because nothing here makes it visible again.
     */
    public void setUp(boolean showSeparator, final SwitchInterface listener, final String id) {
        rootView.setVisibility(VISIBLE);
        mId = id;
        switchBtn.setOnCheckedChangeListener((compoundButton, b) -> listener.switchAction(b, mId));

        if(!showSeparator){
            separator.setVisibility(GONE);
        }
    }
}
