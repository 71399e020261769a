/*
 * Switch that remembers its checked-change listener so the checked state can be changed without
 * notifying it.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class ValtatixSwitch extends SwitchCompat {

    private CompoundButton.OnCheckedChangeListener mListener;

    public ValtatixSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        mListener = listener;
    }

    /**
     * Detaches the listener, changes the state and reattaches the same listener, so no callback
     * fires for this change. With no listener set it just changes the state.
     */
    public void setCheckedSilent(boolean checked) {
        if(mListener != null) {
            super.setOnCheckedChangeListener(null);
            super.setChecked(checked);
            setOnCheckedChangeListener(mListener);
        }else{
            super.setChecked(checked);
        }
    }
}
