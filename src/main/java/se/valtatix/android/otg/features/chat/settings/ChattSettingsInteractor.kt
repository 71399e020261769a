/*
 * Connects the chat settings presenter to the API client. Each method starts one Rx request, most
 * on the io scheduler with results observed on the Android main thread, and reports the outcome
 * back to mPresenter. When the application supplies no API client, the methods do nothing, and
 * those returning Disposable return null. Disposable-returning methods hand the subscription to
 * the caller to cancel. Most handlers also call SubscriberErrorHandler.okRequest on success or
 * handleThrowable with LOG on error, and ChatObserver is shared by the create and rename calls to
 * forward the resulting session together with an UPDATE_TYPE tag.
 */
package se.valtatix.android.otg.features.chat.settings

import android.content.Context

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import org.slf4j.LoggerFactory

import se.valtatix.android.otg.R
import se.valtatix.android.otg.ValtatixApplication
import se.valtatix.android.otg.api.APIClient
import se.valtatix.android.otg.features.chat.settings.ChatSettingsContract.Interactor.UPDATE_TYPE
import se.valtatix.android.otg.shared.utils.ObservableHelper
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler
import se.valtatix.api.internal.dto.ChatMutedDTO
import se.valtatix.api.internal.dto.ChatSessionDTO
import se.valtatix.api.internal.dto.ChatUserDTO
import se.valtatix.api.internal.dto.RoomType
import se.valtatix.api.internal.entity.ChatSessionEntityKey
import se.valtatix.api.internal.entity.ChatUserEntityKey
import se.valtatix.api.internal.util.RequestConfig

/**
 * Every callback goes to the presenter given here, while the context and client are taken from the
 * application once, when the interactor is built.
 */
class ChattSettingsInteractor(private val mPresenter: ChatSettingsContract.Presenter) : ChatSettingsContract.Interactor {

    private val context: Context = ValtatixApplication.getAppContext()

    /**
     * Nullable, so every method goes through ?. or let, and a missing client turns each call into
     * a no-op.
     */
    private val mApiClient: APIClient? = ValtatixApplication.getAPIClient()

    /**
     * Requests the live extension list and keeps it running by passing 5000 and the context to the
     * shared retry and repeat policies. The list itself is ignored: the presenter is only told
     * that an update arrived.
     */
    override fun observeBLFUpdates(): Disposable? {
        return mApiClient?.let { apiClient ->
            apiClient.getExtensions(RequestConfig(RequestConfig.RequestParam.LIVE))
                    .retryWhen { failed -> ObservableHelper.getRetryWhenPolicy(failed, 5000, context) }
                    .repeatWhen { obs -> ObservableHelper.getRepeatWhenPolicy(obs, 5000, context) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ extensionDTOList ->
                        mPresenter.onBLFUpdated()
                        SubscriberErrorHandler.okRequest(context)
                    })
        }
    }

    /**
     * Reads synchronously from the client's cache without a network call, and returns null at
     * least when there is no client.
     */
    override fun getCachedChatSession(key: ChatSessionEntityKey): ChatSessionDTO? {
        return mApiClient?.let { apiClient -> apiClient.getCache().getChatSession(key) }
    }

    /**
     * Sends a ChatMutedDTO whose mutedUntil is explicitly null. The presenter is not notified;
     * only okRequest or handleThrowable runs, and no Disposable is returned.
     */
    override fun muteChat(key: ChatSessionEntityKey) {
        mApiClient?.let { apiClient ->
            apiClient.updateMuteChat(key, ChatMutedDTO().apply {
                mutedUntil = null
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ aBoolean ->
                        SubscriberErrorHandler.okRequest(context)
                    }, { throwable -> SubscriberErrorHandler.handleThrowable(context, LOG, throwable) })
        }
    }

    override
    /**
     * Uses the client's dedicated unmute call without a DTO, and like muteChat it only reports to
     * SubscriberErrorHandler.
     */
    fun unMuteChat(key: ChatSessionEntityKey) {
        mApiClient?.let { apiClient ->
            apiClient.updateUnmuteChat(key).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ aBoolean ->
                        SubscriberErrorHandler.okRequest(context)
                    }, { throwable -> SubscriberErrorHandler.handleThrowable(context, LOG, throwable) })
        }
    }

    override
    /**
     * Leaving uses the same uninvite request as unInviteUser, with the current user's key. A false
     * result and a thrown error both end in onFailure with chat_leave_error, so the presenter sees
     * the same message either way.
     */
    fun doLeaveChatRoom(sessionEntityKey: ChatSessionEntityKey, userEntityKey: ChatUserEntityKey): Disposable? {
        return mApiClient?.let { apiClient ->
            apiClient.updateChatUninvite(sessionEntityKey, userEntityKey)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ aBoolean ->
                        if (aBoolean) {
                            mPresenter.onChatRoomLeft()
                        } else {
                            mPresenter.onFailure(context.getString(R.string.chat_leave_error))
                        }
                    }, { throwable ->
                        mPresenter.onFailure(context.getString(R.string.chat_leave_error))
                        SubscriberErrorHandler.handleThrowable(context, LOG, throwable)
                    })
        }
    }

    override
    /**
     * The presenter hears onUnInvite only when the server answers true, but okRequest runs for
     * both true and false.
     */
    fun unInviteUser(chatSessionEntityKey: ChatSessionEntityKey, chatUserEntityKey: ChatUserEntityKey): Disposable? {
        return mApiClient?.let { apiClient ->
            apiClient.updateChatUninvite(chatSessionEntityKey, chatUserEntityKey)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ success ->
                        if (success) {
                            mPresenter.onUnInvite()
                        }
                        SubscriberErrorHandler.okRequest(context)
                    }, { throwable -> SubscriberErrorHandler.handleThrowable(context, LOG, throwable) })
        }
    }

    override
    /**
     * On success the presenter receives the user key returned by the server rather than the DTO
     * that was sent.
     */
    fun addAdmin(chatSessionEntitykey: ChatSessionEntityKey, chatuserDTO: ChatUserDTO): Disposable? {
        return mApiClient?.addAdminToChatsession(chatSessionEntitykey, chatuserDTO)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeWith(object : DisposableSingleObserver<ChatUserEntityKey>() {
                    override
                    fun onSuccess(chatUserEntityKey: ChatUserEntityKey) {
                        mPresenter.adminAdded(chatUserEntityKey)
                    }

                    override
                    fun onError(e: Throwable) {
                        // Failures are only printed here, so neither the presenter nor
                        // SubscriberErrorHandler is told.
                        e.printStackTrace()
                    }
                })
    }

    override
    /**
     * Mirrors addAdmin: the presenter gets the key from the response through adminRemoved.
     */
    fun removeAdmin(chatSessionEntitykey: ChatSessionEntityKey, chatUserEntityKey: ChatUserEntityKey): Disposable? {
        return mApiClient?.removeAdminForChatsession(chatSessionEntitykey, chatUserEntityKey)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeWith(object : DisposableSingleObserver<ChatUserEntityKey>() {
                    override
                    fun onSuccess(chatUserEntityKey: ChatUserEntityKey) {
                        mPresenter.adminRemoved(chatUserEntityKey)
                    }

                    override
                    fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                })
    }

    override
    /**
     * The DTO may be null and is passed on as it is, while updateType rides along in ChatObserver
     * so the presenter can tell which change produced the session.
     */
    fun newChatSession(dto: ChatSessionDTO?, updateType: UPDATE_TYPE): Disposable? {
        return mApiClient?.newChatSession(dto)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeWith(ChatObserver(updateType))
    }

    /**
     * Pairs each returned session with the update type it was created for. Any error, including
     * one from a rename, is shown with the failed_to_create_session text.
     */
    private inner class ChatObserver constructor(val updateType: UPDATE_TYPE) : DisposableSingleObserver<ChatSessionDTO>() {
        public override fun onSuccess(t: ChatSessionDTO) {
            mPresenter.onChatRoomUpdated(t, updateType)
        }

        public override fun onError(e: Throwable) {
            mPresenter.onFailure(context.getString(R.string.failed_to_create_session))
        }
    }

    override
    /**
     * Sends the session's key and current room type together with the new title and description,
     * and the result is tagged Name.
     */
    fun updateChatRoomNameAndDescription(chatSessionDTO: ChatSessionDTO, title: String, description: String?): Disposable? {
        return mApiClient?.updateChatRoomNameAndDescription(chatSessionDTO.getKey(),
                chatSessionDTO.getRoomType(),
                title, description)
                ?.subscribeWith(ChatObserver(UPDATE_TYPE.Name))
    }

    override
    /**
     * The presenter receives the updated session from the server tagged Image, so it can refresh
     * the picture from that response.
     */
    fun updateRoomImage(imgData: ByteArray, chatSessionDTO: ChatSessionDTO) {
        mApiClient?.let { apiClient ->
            apiClient.updateRoomImage(chatSessionDTO.getKey(), imgData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ it ->
                        mPresenter.onChatRoomUpdated(it, UPDATE_TYPE.Image)
                        SubscriberErrorHandler.okRequest(context)
                    }, { e -> SubscriberErrorHandler.handleThrowable(context, LOG, e) })
        }
    }

    override
    /**
     * The server's result is passed unchanged to onRoomImageDeleted.
     */
    fun deleteRoomImage(chatSessionDTO: ChatSessionDTO) {
        mApiClient?.let { apiClient ->
            apiClient.deleteRoomImage(chatSessionDTO.getKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ it ->
                        mPresenter.onRoomImageDeleted(it)
                        SubscriberErrorHandler.okRequest(context)
                    }, { e -> SubscriberErrorHandler.handleThrowable(context, LOG, e) })
        }
    }

    override
    /**
     * Builds a minimal DTO holding only the key and the target type, for example isPublic true
     * gives PUBLIC and false gives ROOM. The presenter is not notified of the outcome.
     */
    fun doChangeRoomType(oldChatSessionEntityKey: ChatSessionEntityKey, isPublic: Boolean): Disposable? {
        var roomType = RoomType.ROOM
        if (isPublic) {
            roomType = RoomType.PUBLIC
        }
        val dto = ChatSessionDTO()
        dto.key = oldChatSessionEntityKey
        dto.setRoomType(roomType)

        return mApiClient?.updateChatRoomType(dto)
                ?.subscribeOn(Schedulers.io())
                ?.subscribe({ chatSessionDTO ->
                    SubscriberErrorHandler.okRequest(context)
                }, { throwable -> SubscriberErrorHandler.handleThrowable(context, LOG, throwable) })
    }

    companion object {

        /**
         * Logger handed to handleThrowable by the error handlers above.
         */
        private val LOG = LoggerFactory.getLogger(javaClass.simpleName)
    }
}
