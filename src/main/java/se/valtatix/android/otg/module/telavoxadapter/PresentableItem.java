/*
 * Defines the contract for list rows: each row has a title, and its concrete class maps to one of
 * the integer view-type constants. It also declares a callback for opening an item's detail view.
 */
package se.valtatix.android.otg.module.telavoxadapter;

import se.valtatix.android.otg.features.colleague.ColleagueContract;

/**
 * An item that a ValtatixAdapterBase can show; its concrete class picks the row view type.
 */
public interface PresentableItem {

    /**
     * The view-type ids returned by ValtatixAdapterBase.getItemViewType; each value from 0 to 18
     * is used once.
     */
    interface Types {
        int GROUP = 0;
        int EXTENSION = 1;
        int QUEUE = 2;
        int REFER = 3;
        int SHARE_VM = 4;
        int CONFERENCE = 5;
        int CONTACT = 6;
        int VOICEMESSAGE = 7;
        int LOGGED_CALL = 8;
        int TOPLIST = 9;
        int QUEUE_GROUP = 10;
        int TEASER = 11;
        int RECORDED_CALL = 12;
        int WIDGET_CHANNEL = 13;
        int FAVORITE = 14;
        int CHATSESSION = 15;
        int AGENTCHATSESSION = 16;
        int CHAT_POST_COMMENT = 17;
        int CHAT_POST = 18;
    }

    String getTitle();

    /**
     * The receiver of a tapped item; it also serves as the adapter's image-loading interface.
     */
    interface DetailView extends ColleagueContract.GlideInterface {
        void showDetailView(PresentableItem presentableItem);
    }

}
