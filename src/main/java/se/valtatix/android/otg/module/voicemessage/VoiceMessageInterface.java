/*
 * View contract the voice message presenter calls back into. It covers delete confirmation and
 * results, history published as sections with their items, load failures for one message, and
 * presence refreshes. voicemessagePlayingIsVisible lets the presenter skip progress updates for
 * rows that are not shown.
 */
package se.valtatix.android.otg.module.voicemessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.valtatix.android.otg.basecontracts.BaseContract;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;

public interface VoiceMessageInterface extends BaseContract.View {

    void presentConfirmDeleteItems(String voiceMessageUniqueId);
    void publishVoiceMessageHistory(ArrayList<RecyclerViewGroup> voiceMessageGroups, HashMap<RecyclerViewGroup, List<PresentableItem>> voiceMessageItems);
    void updateFailed();
    void deleteComplete();
    void publishVoiceMessageFailedLoading(String voiceMessageUniqueId);
    boolean voicemessagePlayingIsVisible(String voiceMessageUniqueId);
    void requestServiceNotificationCount();
    void publishNewBLFStatus();
}
