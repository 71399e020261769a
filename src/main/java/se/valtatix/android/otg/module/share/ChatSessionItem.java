package se.valtatix.android.otg.module.share;

import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.api.internal.dto.ChatSessionDTO;

public class ChatSessionItem implements Comparable<ChatSessionItem>, PresentableItem {
	
	private ChatSessionDTO mChatSessionDTO = null;

	public ChatSessionItem(ChatSessionDTO chatSessionDTO) {
		mChatSessionDTO = chatSessionDTO;
	}

	@Override
	public String getTitle() {
		return mChatSessionDTO.getName();
	}

	/**
	 * Null or empty titles sort after non-empty ones and compare equal to each other. Only two non-empty titles reach the
	 * case-sensitive String.compareTo.
	 */
	@Override
	public int compareTo(ChatSessionItem chatSessionItem) {
		if(chatSessionItem == null ||
				chatSessionItem.getTitle() == null ||
				chatSessionItem.getTitle().isEmpty()) {
			return (chatSessionItem != null && (getTitle() == null || getTitle().isEmpty())) ? 0 : -1;
		} else {
			if (getTitle() == null || getTitle().isEmpty()) {
				return 1;
			}
			return getTitle().compareTo(chatSessionItem.getTitle());
		}
	}

	public ChatSessionDTO getChatSession() {
		return mChatSessionDTO;
	}
}
