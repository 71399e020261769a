/*
 * Splits the chat input into two sides: a Component, which ChatInput implements and callers set up
 * by view id, and a View, which the host implements to receive click ids and keyboard media
 * events.
 */
package se.valtatix.android.otg.module.chatinput

import se.valtatix.android.otg.features.chat.messages.attachment.KeyboardMediaEvent
import se.valtatix.android.otg.shared.view.ValtatixMentionEditText

interface ChatInputContract {

    interface Component {
        
        fun setViewVisibility(id: Int, visibility: Int)

        fun setActionViewActive(id: Int, active: Boolean)

        fun setControlButtonActive(visible: Boolean)

        fun setSendButtonActive(active: Boolean)

        fun setContractView(view: View)

        fun getInputField() : ValtatixMentionEditText?
    }

    interface View {

        fun itemClicked(id: Int)

        fun onKeyboardMediaEvent(event: KeyboardMediaEvent)
    }
}
