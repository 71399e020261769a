/*
 * Builds a title-less dialog for calling a contact who is not available, driven by its argument
 * Bundle: the serialized extension, a flag saying whether an availability notification is already
 * set, and the preferred number to dial. The header shows the contact's avatar, status and name
 * when the extension carries a contact. Three rows act on tap, and each dismisses first: call
 * anyway through CallHelper.prepareCall, request or remove the availability notification depending
 * on the flag, or cancel. The overridden show and dismissByState both switch to loss-tolerant
 * commits when the state has already been saved.
 */
package se.valtatix.android.otg.shared.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.fragments.BaseDialogFragment;
import se.valtatix.android.otg.shared.utils.CallHelper;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.view.ValtatixTitleValueView;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;

public class NotifyWhenAvailableDialogue extends BaseDialogFragment
{
    private static final Logger LOG = LoggerFactory.getLogger(NotifyWhenAvailableDialogue.class);

    /**
     * Argument keys: EXTRA_DATA holds a Serializable ExtensionDTO, EXTRA_DATA_HAS_NOTIFY a boolean
     * and EXTRA_DATA_PREFERREDNUMBER a CallHelper.PreferredNumber, matching the casts in
     * onCreateView.
     */
    public static final String EXTRA_DATA_PREFERREDNUMBER = "EXTRA_DATA_PREFERREDNUMBER";
    public static final String EXTRA_DATA_HAS_NOTIFY = "EXTRA_DATA_HAS_NOTIFY";
    public static final String EXTRA_DATA = "EXTRA_DATA";

    private ValtatixTitleValueView notifywhenavailable;
    private ValtatixTitleValueView notavailableinfo;
    private ValtatixTitleValueView callanyway;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View mainView = inflater.inflate(R.layout.notify_when_available_dialog, container);

        Bundle bundle = getArguments();

        final ExtensionDTO extensionDTO = (ExtensionDTO) bundle.getSerializable(EXTRA_DATA);
        // A missing flag reads as false, so the dialog then offers to add a notification rather
        // than remove one.
        final boolean alreadyHasNotifyMeSet = bundle.getBoolean(EXTRA_DATA_HAS_NOTIFY, false);
        final CallHelper.PreferredNumber preferredNumber = (CallHelper.PreferredNumber) bundle.get(EXTRA_DATA_PREFERREDNUMBER);

        ContactDTO contactDTO = null;
        ImageView left_icon = mainView.findViewById(R.id.left_icon);
        ImageView iconStatus = mainView.findViewById(R.id.iconstatus);
        final TextView additional_info = mainView.findViewById(R.id.additional_info);

        //not use this small boxes in header
        additional_info.setVisibility(View.GONE);

        // Avatar and status are filled only when both the extension and its contact exist;
        // otherwise those views keep their layout defaults.
        if (extensionDTO != null && extensionDTO.getContact() != null)
        {
            contactDTO = extensionDTO.getContact();
            GlideHelper.getOvalAvatar(getActivity(), getRequestManager(), contactDTO, null).into(left_icon);
            ValtatixListHelper.updateBLF(extensionDTO, iconStatus, additional_info);
        }

        // Stays empty without a contact, so the title below then reads as a single space followed
        // by the not-available text.
        String contactname = "";
        if (contactDTO != null)
        {
            contactname = ContactHelper.getContactTitleFromContact(contactDTO, false);
            TextView contact_title = mainView.findViewById(R.id.contact_title);
            contact_title.setText(contactname);
        }

        notavailableinfo = mainView.findViewById(R.id.notavailableinfo);
        notavailableinfo.setup(true, true);
        notavailableinfo.title.setText(contactname + " " + getActivity().getString(R.string.is_not_available));

        callanyway = mainView.findViewById(R.id.callanyway);
        callanyway.setup(true, true);
        callanyway.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismissByState();
                // extensionDTO is read again on tap; if the extension was missing from the
                // arguments this throws. The cast assumes the host activity is a ValtatixActivity.
                CallHelper.prepareCall(((ValtatixActivity) getActivity()), extensionDTO.getContact(), preferredNumber);
            }
        });

        notifywhenavailable = mainView.findViewById(R.id.notifymewhenavailable);
        notifywhenavailable.setup(true, true);
        // The same flag picks both this label and the action in the listener below, so label and
        // behaviour stay in step.
        if(alreadyHasNotifyMeSet){
            notifywhenavailable.title.setText(getString(R.string.notify_me_when_available_remove));
        }
        else {
            notifywhenavailable.title.setText(getString(R.string.notify_me_when_available));
        }
        notifywhenavailable.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismissByState();
                if(alreadyHasNotifyMeSet){
                    CallHelper.removeNotificationWhenAvailable(((ValtatixActivity) getActivity()), extensionDTO);
                }
                else
                    CallHelper.requestNotificationWhenAvailable(((ValtatixActivity) getActivity()), extensionDTO);
            }
        });


        View cancel_nomanager = mainView.findViewById(R.id.call_dialog_cancel);
        cancel_nomanager.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only dismisses while attached and not already being removed, so a late or
                // repeated tap is ignored.
                if (getActivity() != null && !isRemoving() && isAdded())
                {
                    dismissByState();
                }
            }
        });


        return mainView;
    }

    /**
     * Commits its own add transaction without calling the base show, and uses
     * commitAllowingStateLoss when the manager's state is already saved, where a plain commit
     * would throw IllegalStateException.
     */
    @Override
    public void show(FragmentManager fm, String tag)
    {
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(this, tag);
        if (!fm.isStateSaved()) {
            ft.commit();
        }
        else {
            ft.commitAllowingStateLoss();
        }
    }


    /**
     * Same rule as show: dismiss() while the state is live, and the loss-tolerant dismissal after
     * the state has been saved.
     */
    private void dismissByState()
    {
        if (!isStateSaved()) {
            dismiss();
        }
        else {
            dismissAllowingStateLoss();
        }
    }
}
