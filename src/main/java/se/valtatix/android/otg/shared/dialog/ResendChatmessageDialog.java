/*
 * Shows a title-less dialog for a chat message, with a try-again row and a remove row whose
 * actions come from listeners set by the caller. Those listeners are attached in onCreateView, so
 * setOnSendClickListener and setOnDeleteClickListener take effect only if called before the view
 * is created. The dialog closes itself only through the cancel view; the send and remove listeners
 * can call the public dismissByState.
 */
package se.valtatix.android.otg.shared.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixTitleValueView;

public class ResendChatmessageDialog extends DialogFragment
{
    private static final Logger LOG = LoggerFactory.getLogger(ResendChatmessageDialog.class);

    private ValtatixTitleValueView header;
    private ValtatixTitleValueView send;
    private ValtatixTitleValueView remove;

    private View.OnClickListener onSendClickListener;
    private View.OnClickListener onDeleteClickListener;

    public void setOnSendClickListener(View.OnClickListener listener){
        onSendClickListener = listener;
    }

    public void setOnDeleteClickListener(View.OnClickListener listener){
        onDeleteClickListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View mainView = inflater.inflate(R.layout.resend_message_dialog, container);

        header = mainView.findViewById(R.id.headerandicon);
        header.setup(true,true);

        send = mainView.findViewById(R.id.trysendagain);
        send.setup(true,true);
        send.setOnClickListener(onSendClickListener);

        remove = mainView.findViewById(R.id.remove);
        remove.setup(true,true);
        // Colours the remove row's title with app_red, which sets it apart from the send row.
        remove.title.setTextColor(ContextCompat.getColor(getContext(), R.color.app_red));
        remove.setOnClickListener(onDeleteClickListener);

        View cancel_nomanager = mainView.findViewById(R.id.call_dialog_cancel);
        cancel_nomanager.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Skips the dismissal when the fragment is detached or already being removed, so
                // double taps are harmless.
                if (getActivity() != null && !isRemoving() && isAdded())
                {
                    dismissByState();
                }
            }
        });

        return mainView;
    }

    /**
     * Chooses the allowing-state-loss dismissal after the state has been saved, where dismiss()
     * would throw IllegalStateException.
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
