/*
 * Contract the main activity offers to its fragments and helpers. It extends the list item
 * callbacks with hooks to refresh the history, service and chat badges, show a popup, switch to a
 * chat session and fetch the full extension. It also gives access to the context, the activity and
 * the four feature fragments it hosts.
 */
package se.valtatix.android.otg.shared.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import se.valtatix.android.otg.features.chat.sessions.ChatSessionsFragment;
import se.valtatix.android.otg.features.colleague.ColleagueFragment;
import se.valtatix.android.otg.features.service.ServiceFragment;
import se.valtatix.android.otg.module.profile.ProfileSettingsFragment;
import se.valtatix.api.internal.dto.ExtensionDTO;

public interface MainActivityInterface extends ValtatixListener{

    void updateHistoryNotificationCountBubble();
    void changeToChatSession(ExtensionDTO extensionDTO);
    void requestServiceNotificationCount();
    void setServiceNotificationCount();
    void showPopup(View v, int count);
    void fetchFullExtension();

    void getChatSessionsAndUpdateBadge();

    Context getContext();
    Activity getActivity();
    ColleagueFragment getColleagueFragment();
    ProfileSettingsFragment getProfileSettingsFragment();
    ServiceFragment getServiceFragment();
    ChatSessionsFragment getChatSessionFragment();
}
