package se.valtatix.android.otg.module.share;

import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.api.internal.dto.ChatSessionDTO;

public class AgentChatSessionItem implements Comparable<AgentChatSessionItem>, PresentableItem {

    private ChatSessionDTO mChatSessionDTO = null;

    public AgentChatSessionItem(ChatSessionDTO chatSessionDTO) {
        mChatSessionDTO = chatSessionDTO;
    }

    @Override
    public String getTitle() {
        return mChatSessionDTO.getName();
    }

    /**
     * Items with a null or empty title sort after named items, and two such items compare equal. Only when both
     * titles are non-empty are they compared with case-sensitive String.compareTo.
     */
    @Override
    public int compareTo(AgentChatSessionItem agentChatSessionItem) {
        if(agentChatSessionItem == null || agentChatSessionItem.getTitle() == null || agentChatSessionItem.getTitle()
                .isEmpty()) {
            return agentChatSessionItem != null && (getTitle() == null || getTitle().isEmpty()) ? 0 : -1;
        } else {
            if (getTitle() == null || getTitle().isEmpty()) {
                return 1;
            }
            return getTitle().compareTo(agentChatSessionItem.getTitle());
        }
    }

    public ChatSessionDTO getChatSession() {
        return mChatSessionDTO;
    }
}
