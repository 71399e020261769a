/*
 * Builds a dialog of actions for one chat member and routes each choice to the hosting settings
 * activity, then closes itself. The arguments are read once, when the view is created. The admin
 * row's title and its click action both follow the same isOwner flag, so a member shown as admin
 * is offered removal of the role and any other member is offered the role. The contact row opens
 * the member's contact card, and cancel only closes the dialog.
 */
package se.valtatix.android.otg.features.chat.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.contact.ContactCardActivity;
import se.valtatix.android.otg.shared.fragments.BaseDialogFragment;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.view.ValtatixTitleValueView;
import se.valtatix.api.internal.dto.ExtensionDTO;

/**
 * Options for one member, shown to whoever may manage the chat's members: open the member's contact
 * card, give or take the admin role, or remove the member from the chat. The arguments carry the
 * member's extension in EXTRA_DATA and whether the member is an admin in EXTRA_DATA_IS_OWNER; the
 * host must be the ChatSettingsActivity.
 */
public class ChatSettingsMemberOptionDialogue extends BaseDialogFragment {

    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String EXTRA_DATA_IS_OWNER = "EXTRA_DATA_IS_OWNER";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the dialog's title bar; a window feature has to be requested before the dialog's
        // content is installed, and that happens after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View mainView = inflater.inflate(R.layout.chat_settings_member_option_dialog, container);

        final ExtensionDTO extension = (ExtensionDTO) getArguments().getSerializable(EXTRA_DATA);
        // A missing flag counts as not admin, so the dialog then offers to make the member an
        // admin.
        final boolean isOwner = getArguments().getBoolean(EXTRA_DATA_IS_OWNER, false);
        // A host of any other type fails here with a ClassCastException before any row is set up.
        final ChatSettingsActivity activity = (ChatSettingsActivity) getActivity();

        ((TextView) mainView.findViewById(R.id.contact_title)).setText(ContactHelper.getContactTitleFromContact(extension.getContact(), false));
        GlideHelper.getOvalAvatar(activity, getRequestManager(), extension.getContact(), null).into((ImageView) mainView.findViewById(R.id.left_icon));

        ValtatixTitleValueView showContact = mainView.findViewById(R.id.member_option_show_contact);
        showContact.setup(true, false);
        showContact.setClickListener(v -> {
            Intent intent = new Intent(activity, ContactCardActivity.class);
            // The whole extension is passed, not just its contact, so the card opens this member
            // as an extension.
            intent.putExtra(ContactCardActivity.EXTRA_DATA, extension);
            activity.startActivity(intent);
            // Closes the dialog so it is not still showing when the user comes back from the
            // contact card.
            dismiss();
        });

        ValtatixTitleValueView admin = mainView.findViewById(R.id.member_option_admin);
        admin.setup(true, false);
        // Title and action both follow isOwner: true gives the remove-admin text and removeAdmin,
        // false gives the make-admin text and addAdmin.
        admin.setTitle(getString(isOwner ? R.string.chat_settings_remove_admin : R.string.chat_settings_make_admin));
        admin.setClickListener(v -> {
            if (isOwner) {
                // Members are identified to the activity by their chat user key, not by the
                // contact.
                activity.removeAdmin(extension.getChatUserKey());
            } else {
                activity.addAdmin(extension.getChatUserKey());
            }
            // Closes straight after the call to the activity returns; the dialog shows no result
            // of the change.
            dismiss();
        });

        ValtatixTitleValueView remove = mainView.findViewById(R.id.member_option_remove);
        remove.setup(false, false);
        remove.setClickListener(v -> {
            // Removal goes through the activity with the same chat user key as the admin actions.
            activity.removeContact(extension.getChatUserKey());
            dismiss();
        });

        // Cancel only closes the dialog, with no call to the activity.
        mainView.findViewById(R.id.call_dialog_cancel).setOnClickListener(v -> dismiss());

        return mainView;
    }
}
