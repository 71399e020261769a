/*
 * Marker card that addHeaders places before the card holding the marker key.
 */
package se.valtatix.android.otg.features.chat.messages;

public class ChatCardNewHeader extends ChatCardItem {

    public ChatCardNewHeader() {

    }

}
