/*
 * Shows a title-less dialog with a header and two choices, fixed and mobile, whose click behaviour
 * comes entirely from listeners the caller supplies. The listeners are read once, when
 * onCreateView attaches them, so setOnFixedClick and setOnMobileClick must be called before the
 * dialog's view is created. Neither row dismisses the dialog itself; a supplied listener can call
 * the public dismissByState to do that.
 */
package se.valtatix.android.otg.shared.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixTitleValueView;

public class QueueMemberMexaSettingDialog extends DialogFragment
{
    private static final Logger LOG = LoggerFactory.getLogger(QueueMemberMexaSettingDialog.class);

    private ValtatixTitleValueView header;
    private ValtatixTitleValueView fixed;
    private ValtatixTitleValueView mobile;

    /**
     * Null when no setter was called, in which case that row is given a null click listener.
     */
    private View.OnClickListener fixedClickListener;
    private View.OnClickListener mobileClickListener;

    public void setOnFixedClick(View.OnClickListener listener){
        fixedClickListener = listener;
    }

    public void setOnMobileClick(View.OnClickListener listener){
        mobileClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View mainView = inflater.inflate(R.layout.queuemember_mexa_dialogue, container);

        header = mainView.findViewById(R.id.headerandicon);
        header.setup(true,true);

        fixed = mainView.findViewById(R.id.fixed);
        fixed.setup(true,true);
        fixed.setOnClickListener(fixedClickListener);

        mobile = mainView.findViewById(R.id.mobile);
        mobile.setup(true,true);
        mobile.setOnClickListener(mobileClickListener);

        View cancel_nomanager = mainView.findViewById(R.id.call_dialog_cancel);
        cancel_nomanager.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (getActivity() != null && !isRemoving() && isAdded())
                {
                   dismissByState();
                }
            }
        });

        return mainView;
    }

    /**
     * Public so caller-supplied listeners can close the dialog; it uses the loss-tolerant
     * dismissal once the state is saved, because plain dismiss() would throw then.
     */
    public void dismissByState()
    {
        if (!isStateSaved()) {
            dismiss();
        }
        else {
            dismissAllowingStateLoss();
        }
    }
}
