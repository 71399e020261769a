/*
 * Answers membership and ownership questions about chat sessions and prepares session data for the
 * chat list. Most lookups read the process-wide API client cache and the logged-in extension from
 * ValtatixApplication, so they assume a logged-in user and a present cache. Keys are compared by
 * equals, by their string form or by numeric id, depending on the method. Display helpers set a
 * session's tinted oval and its active-member badge, and list helpers count unread messages and
 * split sessions into new and open sets.
 */
package se.valtatix.android.otg.shared.utils;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.RoomType;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.ChatUserEntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class ChatSessionUtils {


	/**
	 * Looks the session up in the cache by key and returns false when it is not cached.
	 */
	public static boolean isAdmin(ChatSessionEntityKey chatSessionEntityKey, ChatUserEntityKey loggedInChatUserKey) {
		ChatSessionDTO cachedSession = ValtatixApplication.getAPIClient().getCache().getChatSession(chatSessionEntityKey);
		return cachedSession != null && isOwnerOfChatSession(loggedInChatUserKey, cachedSession);
	}

	/**
	 * True when chat is null, when it is neither ROOM nor PUBLIC, or when it is one of those and
	 * the logged-in user's chat key is among its admins; only a room or public chat not
	 * administered by the user gives false.
	 */
	public static boolean isOwnerOfChatsessionAndIsRoomOrPublic(ChatSessionDTO chat){

		return chat == null || ((isChatRoomOrPublic(chat) &&
				isOwnerOfChatSession(ValtatixApplication.getLoggedInExtension().getChatUserKey(), chat)) ||
				!isChatRoomOrPublic(chat));

	}

	/**
	 * Ownership means the key is contained in the admins list, so it relies on the key type's
	 * equals; any null input gives false.
	 */
	public static boolean isOwnerOfChatSession(ChatUserEntityKey loggedInKey, ChatSessionDTO chat){
		return chat != null && loggedInKey != null && chat.getAdmins() != null && chat.getAdmins().contains(loggedInKey);
	}

	/**
	 * Only PUBLIC and ROOM count; SESSION and a null type give false.
	 */
	public static boolean isChatRoomOrPublic(ChatSessionDTO chat){
		return chat != null &&
				chat.getRoomType() != null &&
				(chat.getRoomType() == RoomType.PUBLIC ||
						chat.getRoomType() == RoomType.ROOM);
	}

	public static boolean canDeleteChatGroup(ChatSessionDTO chat){
		if (chat != null && isChatRoomOrPublic(chat)) {
			isOwnerOfChatSession(ValtatixApplication.getLoggedInExtension().getChatUserKey(), chat);
		}
		return false;
	}

	/**
	 * Scans the cached session's members and compares each member key with the given key using
	 * equals; false when the session is not cached or has no member list.
	 */
	public static boolean isMember(ChatSessionEntityKey chatSessionEntityKey, ChatUserEntityKey loggedInChatUserKey) {
		ChatSessionDTO cachedSession = ValtatixApplication.getAPIClient().getCache().getChatSession(chatSessionEntityKey);
		if (cachedSession != null && cachedSession.getMembers() != null) {
			for (ChatUserDTO chatUserDTO : cachedSession.getMembers()) {
				if (chatUserDTO.getKey().equals(loggedInChatUserKey)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the cached extension of the first member whose extension key differs from
	 * loggedInKey, compared case-insensitively. Members without an extension key are skipped, and
	 * null comes back when none qualifies or the client, cache or key is missing. dto and its
	 * member list must be non-null.
	 */
	public static ExtensionDTO getTheOtheruserFromChat(ChatSessionDTO dto, ExtensionEntityKey loggedInKey){
		for( ChatUserDTO chatUser : dto.getMembers()){
			if(chatUser.getExtensionKey() !=null
					&& ValtatixApplication.getAPIClient() != null
					&& ValtatixApplication.getAPIClient().getCache() != null
					&& loggedInKey != null
					&& !loggedInKey.getKey().equalsIgnoreCase(chatUser.getExtensionKey().getKey())
					)  return ValtatixApplication.getAPIClient().getCache().getExtension(chatUser.getExtensionKey());

		}

		return null;
	}

	/**
	 * Handles the visual groupIcon for an item in the chatList
	 * @param chatImageIconView is the main view, i.e. an oval
	 */
	public static void handleChatsessionGroupIcon(ImageView chatImageIconView, ChatSessionDTO dto, TextView numberIndicator){
		// Resets to the plain oval first, then tints it with the colour
		// ImageHelperUtils.getColorFromInt gives for the session id.
		chatImageIconView.setImageDrawable(ContextCompat.getDrawable(chatImageIconView.getContext(), R.drawable.status_oval_nothing));
		chatImageIconView.setColorFilter(ContextCompat.getColor(chatImageIconView.getContext(),ImageHelperUtils.getColorFromInt(dto.getKey().getId().intValue())));
		chatImageIconView.setVisibility(View.VISIBLE); //set visible again in case it was set to invisible before
		// When the active-member count is null, the badge is not touched.
		if(dto.getNumberOfActiveMembers() != null){
			handleChatsessionIconByNumUsers(dto, numberIndicator);
		}

	}

	/**
	 * Badge rules: above 99 shows "...", 1 to 99 shows the number, and 0 or less hides it; for
	 * example 150 gives "...", and 7 gives "7".
	 */
	private static void handleChatsessionIconByNumUsers(ChatSessionDTO dto, TextView numberIndicator) {
		if(dto.getNumberOfActiveMembers() > 99) {
			numberIndicator.setVisibility(View.VISIBLE);
			numberIndicator.setText("...");
		} else if(dto.getNumberOfActiveMembers() > 0){
			numberIndicator.setVisibility(View.VISIBLE);
			numberIndicator.setText(String.valueOf(dto.getNumberOfActiveMembers()));
		} else {
			numberIndicator.setVisibility(View.GONE);

		}
	}


	/**
	 * Finds a cached one-to-one chat: a SESSION with exactly two members whose keys are each
	 * either the given user's or the logged-in user's. Returns the first such session in cache
	 * order, or null.
	 */
	public static ChatSessionDTO getCachedPrivateChatSession(ChatUserEntityKey chatUserDTOKey) {
		List<ChatSessionDTO> chatSessions = ValtatixApplication.getAPIClient().getCache().getChatSessions();

		if (chatUserDTOKey == null || chatSessions == null) {
			return null;
		}

		final String chatUserDTOKeyString = chatUserDTOKey.getKey();
		// Requires a logged-in extension with a chat user key, which is not null-checked here.
		final String loggedInUserKeyString = ValtatixApplication.getLoggedInExtension().getChatUserKey().getKey();

		for (final ChatSessionDTO chatSession : chatSessions) {
			List<ChatUserDTO> members = chatSession.getMembers();
			if (members != null && members.size() == 2 && chatSession.getRoomType() == RoomType.SESSION) {
				String firstMemberKey = members.get(0).getKey().getKey();
				String secondMemberKey = members.get(1).getKey().getKey();

				//Needs to be any of the users
				if ((firstMemberKey.equals(chatUserDTOKeyString) || firstMemberKey.equals(loggedInUserKeyString))
						&& (secondMemberKey.equals(chatUserDTOKeyString) || secondMemberKey.equals(loggedInUserKeyString))) {
					return chatSession;
				}
			}
		}

		return null;
	}
	/**
	 * Builds an unsaved session DTO holding only a two-member list: the current user first, then
	 * the new member, each carrying just its key.
	 */
	public static ChatSessionDTO getNewChatsession(ChatUserEntityKey currentUserChatuserKey, ChatUserEntityKey newMemberChatUserkey) {
		ChatSessionDTO newChatSessionDto = new ChatSessionDTO();
		List<ChatUserDTO> newMembers = new LinkedList<>();
		ChatUserDTO currentUser = new ChatUserDTO();
		currentUser.setKey(currentUserChatuserKey);
		ChatUserDTO otherUser = new ChatUserDTO();
		otherUser.setKey(newMemberChatUserkey);
		newMembers.add(currentUser);
		newMembers.add(otherUser);
		newChatSessionDto.setMembers(newMembers);
		return newChatSessionDto;
	}

	/**
	 * Only searches when the active-member count is exactly 2; the other user is the first member
	 * whose extension id differs from the logged-in id as an int, otherwise the result is null.
	 */
	public static ExtensionEntityKey getOtherUsersExtensionKey(ChatSessionDTO chatSession) {
		if(chatSession != null && chatSession.getNumberOfActiveMembers() == 2){
			for(ChatUserDTO user : chatSession.getMembers()){
				if(user.getExtensionKey() != null &&
						user.getExtensionKey().getId().intValue() != ValtatixApplication.getLoggedInKey().getId().intValue()){
					return user.getExtensionKey();
				}
			}
			return null;

		}
		return null;
	}

	/**
	 * Compares extension key strings with the logged-in key; any null along the way gives false.
	 */
	public static boolean isChatUserMe(ChatUserDTO chatUserDTO) {
		ExtensionEntityKey loggedInKey = ValtatixApplication.getLoggedInKey();
		return loggedInKey != null && chatUserDTO != null &&
				chatUserDTO.getExtensionKey() != null &&
				chatUserDTO.getExtensionKey().getKey().equals(loggedInKey.getKey());
	}	/**
	 * Checks if we have the necessary keys from an extension saved in ExtensionDTO
	 *
	 * @return true if all keys are set false if not
	 */
	public static boolean newChatSessionDialogueHasKeys(ExtensionDTO extensionDTO) {
		return ValtatixApplication.getAPIClient() != null &&
				extensionDTO.getChatUserKey() != null &&
				ValtatixApplication.getLoggedInExtension() != null &&
				ValtatixApplication.getLoggedInExtension().getChatUserKey() != null;
	}

	/**
	 * getAPIClient itself must be non-null here; only the cache and the logged-in chat key are
	 * checked.
	 */
	public static boolean getLoggedinUserHasChat() {
		return ValtatixApplication.getAPIClient().getCache() != null &&
				ValtatixApplication.getLoggedInExtension() != null &&
				ValtatixApplication.getLoggedInExtension().getChatUserKey() != null;
	}

	/**
	 * Adds the number of unread messages
	 */
	public static int getNumberOfUnreadMessages(Collection<ChatSessionDTO> collection){
		// Null counts are treated as zero, so sessions with 3, null and 2 unread messages sum to
		// 5; a null collection gives 0.
		int num = 0;
		if(collection != null) {
			for(ChatSessionDTO chat : collection){
				num +=(chat.getNumberOfUnreadMessages() == null ? 0 : chat.getNumberOfUnreadMessages());
			}
		}
		return num;
	}

	/**
	 * Returns a new list. If open, it returns the chat sessions with more than one member.
	 * If new, it returns the chat sessions with at most one member. If Archived it returns
	 * all chats.
	 */
	public static List<ChatSessionDTO> createListFromType(Collection<ChatSessionDTO> chatSessions, AgentChatSessionType type){
		// Both lists are filled in one pass, keeping input order; every session and its member
		// list must be non-null. ARCHIVE or a null type returns a copy of the whole input.
		LinkedList<ChatSessionDTO> openChats = new LinkedList<>(), itemsSortedAsNewChats = new LinkedList<>();
		for(ChatSessionDTO chat : chatSessions) {
			if(chat.getMembers().size() > 1){
				openChats.add(chat);
			}else {
				itemsSortedAsNewChats.add(chat);
			}
		}
		if(type == AgentChatSessionType.NEW){
			return itemsSortedAsNewChats;
		} else if(type == AgentChatSessionType.OPEN){
			return openChats;
		}else {
			return new LinkedList<>(chatSessions);
		}
	}

	/**
	 * Chooses which list createListFromType returns.
	 */
	public enum AgentChatSessionType {
		OPEN,NEW,ARCHIVE
	}
}
