/*
 * Runs the chat settings screen by passing user actions to an interactor built with this presenter
 * and forwarding the interactor's callbacks to the view. Each kind of asynchronous request keeps
 * its Disposable in its own field. Before a new request starts, the previous disposable of that
 * kind goes to the view's removeSubscription, and the new one goes to handleSubscription. The
 * member list is built off the main thread and delivered to the view on the main thread.
 */
package se.valtatix.android.otg.features.chat.settings

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import se.valtatix.android.otg.R
import se.valtatix.android.otg.ValtatixApplication
import se.valtatix.android.otg.shared.utils.ChatSessionUtils
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler
import se.valtatix.api.internal.dto.ChatSessionDTO
import se.valtatix.api.internal.dto.ChatUserDTO
import se.valtatix.api.internal.dto.RoomType
import se.valtatix.api.internal.entity.ChatSessionEntityKey
import se.valtatix.api.internal.entity.ChatUserEntityKey

class ChatSettingsPresenter(private val mView: ChatSettingsContract.View) : ChatSettingsContract.Presenter {
	/**
	 * Used by both removal paths: un-inviting from a room, and re-sending a plain session with a
	 * reduced member list.
	 */
	private var removeUserSubscription: Disposable? = null
	private var addAdminSubscription: Disposable? = null
	private var removeAdminSubscription: Disposable? = null
	private var leaveRoomSubscription: Disposable? = null
	private var changeDescriptionSubscription: Disposable? = null
	private var changeRoomNameSubscription: Disposable? = null
	/**
	 * Tracks the request that turns a plain session into a named room.
	 */
	private var upgradeRoomSubscription: Disposable? = null
	private var createListsDisposable: Disposable? = null
	private var presenceSubscription: Disposable? = null
	private var changeRoomTypeSubscription: Disposable? = null
	/**
	 * The interactor is given this presenter so it can call the presenter's on* and admin
	 * callbacks when work finishes.
	 */
	private val mInteractor: ChatSettingsContract.Interactor = ChattSettingsInteractor(this)

	override fun getCachedChatSession(key: ChatSessionEntityKey): ChatSessionDTO? {
		return mInteractor.getCachedChatSession(key)
	}

	/**
	 * Replaces any earlier BLF observation; onBLFUpdated then forwards each change to the view.
	 */
	override fun updateBLFPeriodically() {
		mView.removeSubscription(presenceSubscription)
		presenceSubscription = mInteractor.observeBLFUpdates()
		mView.handleSubscription(presenceSubscription)
	}

	override fun onBLFUpdated() {
		mView.publishNewBLFStatus()
	}
	/**
	 * Rooms and public sessions remove the user through a server un-invite. Other sessions are
	 * changed locally and sent again as a session update.
	 */
	override fun removeContact(chatSessionEntityKey: ChatSessionEntityKey, chatUserEntityKey: ChatUserEntityKey): ChatSessionDTO? {
		val cachedChatSession = mInteractor.getCachedChatSession(chatSessionEntityKey)
		if (cachedChatSession != null) {
			if (ChatSessionUtils.isChatRoomOrPublic(cachedChatSession)) {
				mView.removeSubscription(removeUserSubscription)
				removeUserSubscription = mInteractor.unInviteUser(chatSessionEntityKey, chatUserEntityKey)
				mView.handleSubscription(removeUserSubscription)
			} else {

				// Changes the cached DTO object in place. For example, members [A, B, C] with key
				// B becomes [A, C]; an unknown key leaves the list unchanged but the update is
				// still sent.
				cachedChatSession.members = cachedChatSession.members.filterNot { it.key == chatUserEntityKey }
				mView.removeSubscription(removeUserSubscription)
				removeUserSubscription = mInteractor.newChatSession(cachedChatSession, ChatSettingsContract.Interactor.UPDATE_TYPE.Members)
				mView.handleSubscription(removeUserSubscription)
			}

			// The same object is returned; in the non-room branch it already lacks the removed
			// member.
			return cachedChatSession
		}
		return null
	}

	override fun addAdmin(chatSessionEntityKey: ChatSessionEntityKey, chatUserDTO: ChatUserDTO) {
		mView.removeSubscription(addAdminSubscription)
		addAdminSubscription = mInteractor.addAdmin(chatSessionEntityKey, chatUserDTO)
		mView.handleSubscription(addAdminSubscription)
	}

	override fun removeAdmin(chatSessionEntityKey: ChatSessionEntityKey, chatUserEntitykey: ChatUserEntityKey) {
		mView.removeSubscription(removeAdminSubscription)
		removeAdminSubscription = mInteractor.removeAdmin(chatSessionEntityKey, chatUserEntitykey)
		mView.handleSubscription(removeAdminSubscription)
	}


	override fun adminAdded(chatUserEntityKey: ChatUserEntityKey) {
		mView.adminAdded(chatUserEntityKey)
	}


	override fun adminRemoved(chatUserEntityKey: ChatUserEntityKey) {
		mView.adminRemoved(chatUserEntityKey)
	}

	override fun changeMuteSetting(key: ChatSessionEntityKey, mute: Boolean) {
		if (mute) {
			mInteractor.muteChat(key)
		} else {
			mInteractor.unMuteChat(key)
		}
	}

	override fun leaveChatRoom(sessionEntityKey: ChatSessionEntityKey, userEntityKey: ChatUserEntityKey) {
		mView.removeSubscription(leaveRoomSubscription)
		leaveRoomSubscription = mInteractor.doLeaveChatRoom(sessionEntityKey, userEntityKey)
		mView.handleSubscription(leaveRoomSubscription)

	}

	override fun onChatRoomLeft() {
		mView.chatRoomLeft()
	}

	/**
	 * Naming a plain SESSION changes the DTO in place and ignores description. For example, key K
	 * and title "Team" give name "Team", type ROOM and admins {K}. Any other room type keeps its
	 * type and updates both title and description.
	 */
	override fun changeChatRoomTitleAndDescription(key: ChatUserEntityKey?, chatSessionDTO: ChatSessionDTO, title: String, description: String?) {
		when (chatSessionDTO.roomType) {
			// Naming a plain session turns it into a room with the given user as admin
			RoomType.SESSION -> {
				chatSessionDTO.name = title
				chatSessionDTO.roomType = RoomType.ROOM
				chatSessionDTO.admins = key?.let { setOf(it) } ?: emptySet()
				mView.removeSubscription(upgradeRoomSubscription)
				upgradeRoomSubscription = mInteractor.newChatSession(chatSessionDTO, ChatSettingsContract.Interactor.UPDATE_TYPE.Name)
				mView.handleSubscription(upgradeRoomSubscription)
			}
			else -> {
				mView.removeSubscription(changeRoomNameSubscription)
				changeRoomNameSubscription = mInteractor.updateChatRoomNameAndDescription(chatSessionDTO, title, description)
				mView.handleSubscription(changeRoomNameSubscription)
			}
		}
	}

	override fun onFailure(failure: String) {
		mView.requestFailed(failure)
	}

	override fun onChatRoomUpdated(dto: ChatSessionDTO?, updateType: ChatSettingsContract.Interactor.UPDATE_TYPE) {
		// Image results go to roomImageUpdated; Name and Members results go to chatRoomUpdated
		// along with their type.
		when (updateType) {
			ChatSettingsContract.Interactor.UPDATE_TYPE.Image -> mView.roomImageUpdated(dto)
			else -> mView.chatRoomUpdated(dto, updateType)
		}
	}

	override fun saveOrDeleteRoomImage(bitmapByteArray: ByteArray?, chatSessionDTO: ChatSessionDTO) {
		// A null byte array means the user removed the image, so the image is deleted instead of
		// uploaded.
		if (bitmapByteArray != null) {
			mInteractor.updateRoomImage(bitmapByteArray, chatSessionDTO)
		} else {
			mInteractor.deleteRoomImage(chatSessionDTO)
		}
	}

	override fun onRoomImageDeleted(success: Boolean) {
		mView.roomImageDeleted(success)
	}

	override fun changeRoomType(oldChatSessionEntityKey: ChatSessionEntityKey, toGroup: Boolean) {
		mView.removeSubscription(changeRoomTypeSubscription)
		changeRoomTypeSubscription = mInteractor.doChangeRoomType(oldChatSessionEntityKey, toGroup)
		mView.handleSubscription(changeRoomTypeSubscription)
	}

	override fun onUnInvite() {
		mView.memberUnInvited()
	}

	/**
	 * Builds the list as one "members" header followed by member rows. Only members that have a
	 * contact and whose extension is found in the API cache are kept. The logged-in user is
	 * excluded, and the rows are sorted by last name and then by first name, with null names
	 * sorted first.
	 */
	override fun createListItemsAsync(chatSessionDTO: ChatSessionDTO) {
		val single = Single.create<List<ChatSettingsItem>> { emitter ->
			val itemList = mutableListOf<ChatSettingsItem>()
			itemList.add(ChatSettingsItem(ItemType.HEADER, null, mView.viewContext.getString(R.string.members)))
			val memberList = chatSessionDTO.members
			val loggedInUserKey = ValtatixApplication.getLoggedInExtension()?.chatUserKey
			itemList.addAll(memberList
					.filter { it.contact != null }
					.mapNotNull { ValtatixApplication.getAPIClient().cache.getExtension(it.extensionKey) }
					.filter { loggedInUserKey != null && loggedInUserKey != it.chatUserKey }
					.map { ChatSettingsItem(ItemType.MEMBER, it, null) }
					.sortedWith(compareBy({ it.data?.contact?.lastName }, { it.data?.contact?.firstName })))
			emitter.onSuccess(itemList)
		}
		mView.removeSubscription(createListsDisposable)
		// The list is built on the io scheduler and handed to updateAdapter on the main thread,
		// while errors go to SubscriberErrorHandler.
		createListsDisposable = single
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ mView.updateAdapter(it) }, { SubscriberErrorHandler.handleThrowable(mView.viewContext, LOG, it) })
		mView.handleSubscription(createListsDisposable)
	}

	companion object {
		/**
		 * Used only to report errors from list building.
		 */
		private val LOG: Logger = LoggerFactory.getLogger(Companion::class.java.simpleName)
	}
}
