/*
 * Defines the chat settings screen's three layers and how they call each other. The presenter
 * turns user actions into interactor calls, and long-running interactor calls return a Disposable
 * that the presenter registers with the view. Results come back through the presenter's callback
 * methods (onChatRoomLeft, onFailure, onChatRoomUpdated and so on), which forward them to the
 * matching View method. UPDATE_TYPE records which part of a session changed, so one callback can
 * serve image, name and member updates.
 */
package se.valtatix.android.otg.features.chat.settings

import io.reactivex.disposables.Disposable
import se.valtatix.android.otg.basecontracts.BaseContract
import se.valtatix.api.internal.dto.ChatSessionDTO
import se.valtatix.api.internal.dto.ChatUserDTO
import se.valtatix.api.internal.entity.ChatSessionEntityKey
import se.valtatix.api.internal.entity.ChatUserEntityKey

/**
 * The View, Presenter and Interactor interfaces are nested here so each layer's API is visible in
 * one place.
 */
interface ChatSettingsContract {
	interface View : BaseContract.View {
		fun updateAdapter(itemList: List<ChatSettingsItem>)
		fun addAdmin(chatUserEntityKey: ChatUserEntityKey)
		fun removeAdmin(chatUserEntityKey: ChatUserEntityKey)
		fun adminAdded(chatUserEntityKey: ChatUserEntityKey)
		fun adminRemoved(chatUserEntityKey: ChatUserEntityKey)
		fun chatRoomLeft()
		fun requestFailed(failure: String)
		/**
		 * Receives only Name and Members updates, because the presenter sends Image updates to
		 * roomImageUpdated instead.
		 */
		fun chatRoomUpdated(dto: ChatSessionDTO?, updateType: ChatSettingsContract.Interactor.UPDATE_TYPE)
		fun roomImageUpdated(chatSessionDTO: ChatSessionDTO?)
		fun roomImageDeleted(success: Boolean)
		fun memberUnInvited()
		fun publishNewBLFStatus()
	}

	interface Presenter : BaseContract.Presenter {
		fun updateBLFPeriodically()
		fun onBLFUpdated()
		fun createListItemsAsync(chatSessionDTO: ChatSessionDTO)
		/**
		 * Returns null when the session is not in the local cache.
		 */
		fun getCachedChatSession(key: ChatSessionEntityKey): ChatSessionDTO?
		fun saveOrDeleteRoomImage(bitmapByteArray: ByteArray?, chatSessionDTO: ChatSessionDTO)
		fun onRoomImageDeleted(success: Boolean)
		/**
		 * Returns the cached session that the removal was based on, or null if nothing is cached
		 * for the key, in which case no request is made.
		 */
		fun removeContact(chatSessionEntityKey: ChatSessionEntityKey, chatUserEntityKey: ChatUserEntityKey): ChatSessionDTO?
		fun addAdmin(chatSessionEntityKey: ChatSessionEntityKey, chatUserDTO: ChatUserDTO)
		fun removeAdmin(chatSessionEntityKey: ChatSessionEntityKey, chatUserEntitykey: ChatUserEntityKey)
		fun adminAdded(chatUserEntityKey: ChatUserEntityKey)
		fun adminRemoved(chatUserEntityKey: ChatUserEntityKey)
		/**
		 * Passing true mutes the chat and passing false unmutes it.
		 */
		fun changeMuteSetting(key: ChatSessionEntityKey, boolean: Boolean)
		fun leaveChatRoom(sessionEntityKey: ChatSessionEntityKey, userEntityKey: ChatUserEntityKey)
		fun onChatRoomLeft()
		/**
		 * A null key only matters when a plain session is being named: the new room then gets an
		 * empty admin set.
		 */
		fun changeChatRoomTitleAndDescription(key: ChatUserEntityKey?, chatSessionDTO: ChatSessionDTO, title: String, description: String?)
		fun onFailure(failure: String)
		fun onChatRoomUpdated(dto: ChatSessionDTO?, updateType: ChatSettingsContract.Interactor.UPDATE_TYPE)
		/**
		 * The presenter passes toGroup directly as the interactor's isChatRoom argument.
		 */
		fun changeRoomType(oldChatSessionEntityKey: ChatSessionEntityKey, toGroup: Boolean)
		fun onUnInvite()
	}

	/**
	 * Methods that return Disposable? start asynchronous work and report back through the
	 * presenter's callbacks; the others return nothing for the presenter to track.
	 */
	interface Interactor {
		fun updateRoomImage(bitmapByteArray: ByteArray, chatSessionDTO: ChatSessionDTO)
		fun deleteRoomImage(chatSessionDTO: ChatSessionDTO)
		fun getCachedChatSession(chatSessionEntityKey: ChatSessionEntityKey): ChatSessionDTO?
		fun unInviteUser(chatSessionEntityKey: ChatSessionEntityKey, chatUserEntityKey: ChatUserEntityKey): Disposable?
		fun newChatSession(chatSessionDTO: ChatSessionDTO?, updateType: UPDATE_TYPE): Disposable?
		fun addAdmin(chatSessionEntityKey: ChatSessionEntityKey, chatUserDTO: ChatUserDTO): Disposable?
		fun removeAdmin(chatSessionEntityKey: ChatSessionEntityKey, chatUserEntityKey: ChatUserEntityKey): Disposable?
		fun muteChat(key: ChatSessionEntityKey)
		fun unMuteChat(key: ChatSessionEntityKey)
		fun doLeaveChatRoom(sessionEntityKey: ChatSessionEntityKey, userEntityKey: ChatUserEntityKey): Disposable?
		fun updateChatRoomNameAndDescription(chatSessionDTO: ChatSessionDTO, title: String, description: String?): Disposable?
		fun observeBLFUpdates(): Disposable?
		fun doChangeRoomType(chatSessionEntityKey: ChatSessionEntityKey, isChatRoom: Boolean): Disposable?

		enum class UPDATE_TYPE {
			// Tags each completed session change so the presenter can choose which View method
			// shows the result.
			Image,
			Name,
			Members
		}
	}
}
