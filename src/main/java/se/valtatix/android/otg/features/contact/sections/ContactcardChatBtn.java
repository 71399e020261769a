/*
 * A list-item button on the contact card that opens a chat with the shown extension. setUp
 * resolves the element through ContactHelper's cache lookup and decides whether chat is possible.
 * It then shows or hides the row from the base displayMode and whether the card is being edited.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.content.Context;
import android.util.AttributeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.features.contact.ContactCardContract;
import se.valtatix.android.otg.shared.utils.ChatSessionUtils;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixBtnListItem;
import se.valtatix.api.internal.dto.ExtensionDTO;

public class ContactcardChatBtn extends ValtatixBtnListItem {

    private Object mElement;
    private ContactCardContract.View mListener;
    private final Logger LOG = LoggerFactory.getLogger(ContactcardChatBtn.class);
    private boolean chatEnabled = false;


    public ContactcardChatBtn(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(final Object element, final ContactCardContract.View listener, final boolean editing) {
        mElement = ContactHelper.getElementReferenceFromCache(element);
        mListener = listener;

        if (titleString != null) {
            btn.setText(titleString);
        }

        setupBtnRow();
        handleDisplayMode(editing);
    }

    /**
     * Chat is enabled, and the click listener attached, only for an ExtensionDTO where
     * Utils.extensionIsMine is false and ChatSessionUtils.newChatSessionDialogueHasKeys is true.
     * For an extension without keys, chatEnabled keeps its earlier value.
     */
    private void setupBtnRow() {
        if (mElement instanceof ExtensionDTO) {
            if (Utils.extensionIsMine((ExtensionDTO) mElement)) {
                chatEnabled = false;
            } else {
                if (ChatSessionUtils.newChatSessionDialogueHasKeys((ExtensionDTO) mElement)) {
                    chatEnabled = true;
                    btn.setOnClickListener(v -> mListener.chatClicked((ExtensionDTO) mElement));
                }
            }
        } else {
            chatEnabled = false;
        }
    }

    @Override
    protected void handleDisplayMode(final boolean editing) {
        // make sure rootview is set to correct visibility
        if (displayMode == EDIT) {
            if (editing) {
                if (chatEnabled) {
                    rootView.setVisibility(VISIBLE);
                } else {
                    rootView.setVisibility(GONE);
                }
            } else {
                rootView.setVisibility(GONE);
            }
        } else if (displayMode == NON_EDIT) {
            if (editing) {
                rootView.setVisibility(GONE);
            } else if (chatEnabled) {
                rootView.setVisibility(VISIBLE);
            }
        }
    }
}
