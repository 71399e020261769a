/*
 * Binding helper for CallWaitingFragment: the constructor looks up the call-waiting switch list
 * item and stores it in the fragment's field. unbind clears that field, then the parent binding's
 * fields. The same binding cannot be unbound twice.
 */
package se.valtatix.android.otg.features.settings;

import android.view.View;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment_ViewBinding;
import se.valtatix.android.otg.shared.view.ValtatixSwitchListItem;

public class CallWaitingFragment_ViewBinding extends ValtatixSecondPaneFragment_ViewBinding
{
    private CallWaitingFragment target;

    public CallWaitingFragment_ViewBinding(CallWaitingFragment target, View source)
    {
        super(target, source);
        this.target = target;

        // The lookup throws if the id is missing or is not a ValtatixSwitchListItem, naming the
        // field in the error.
        target.callWaitingSwitch = Utils.findRequiredViewAsType(source, R.id.call_waiting_switch, "field 'callWaitingSwitch'", ValtatixSwitchListItem.class);
    }

    @Override
    public void unbind()
    {
        CallWaitingFragment target = this.target;
        if(target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind call hit the exception above.
        this.target = null;

        target.callWaitingSwitch = null;

        super.unbind();
    }
}
