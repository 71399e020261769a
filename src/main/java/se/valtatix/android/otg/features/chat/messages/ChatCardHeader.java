/*
 * Day separator card; addHeaders sets only its sent date.
 */
package se.valtatix.android.otg.features.chat.messages;

public class ChatCardHeader extends ChatCardItem {

    public ChatCardHeader() {

    }

}
