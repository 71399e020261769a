/*
 * Declares the three roles of the history screen: a View that shows grouped history lists, empty
 * states and voicemail access, a Presenter that extends the history media player interface, and an
 * Interactor that loads extensions, logged calls and history. Most Interactor loaders take an
 * RxJava observer together with the Presenter and return a Disposable, so the caller can cancel
 * the work. The View and Presenter share HistoryRefreshSortType to agree on which list to rebuild.
 */
package se.valtatix.android.otg.features.history

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver
import se.valtatix.android.otg.features.history.mediaplayer.ValtatixMediaplayerInterfaceHistory
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup
import se.valtatix.android.otg.module.voicemessage.VoiceMessageInterface
import se.valtatix.android.otg.shared.listeners.CallInterface
import se.valtatix.api.internal.dto.ExtensionDTO
import se.valtatix.api.internal.dto.LoggedCallDTO
import se.valtatix.api.internal.entity.ExtensionEntityKey

interface HistoryContract {

    interface View : VoiceMessageInterface {

        /**
         * Lets the presenter ask which list the View wants rebuilt, as one of the Presenter's
         * HistoryRefreshSortType values.
         */
        fun getTypeToBeRefreshed(): Presenter.HistoryRefreshSortType

        /**
         * The list gives the group order and the map gives the items under each group, so every
         * group in the list needs a matching key in the map.
         */
        fun publishCompleteHistory(groups: ArrayList<RecyclerViewGroup>, items: HashMap<RecyclerViewGroup, List<PresentableItem>>)

        fun publishCallHistory(groups: ArrayList<RecyclerViewGroup>, items: HashMap<RecyclerViewGroup, List<PresentableItem>>)

        fun updateEmptyStateByType(empty: Boolean)

        fun historyHasChanged()

        fun publishUpdateNotificationCountBubble()

        fun setVoicemailAccessStatus(granted: Boolean)

        fun clickAction(item: HistoryItem)

        fun getCallView(): CallInterface

        fun getFullExtensionAndUpdateVoicemessageCache()
    }

    interface Presenter : ValtatixMediaplayerInterfaceHistory {

        enum class VoiceMessageDeleteType { ALL, SINGLE }

        enum class HistoryRefreshSortType {
            NOREFRESH,
            COMBINED,
            CALLS,
            VOICEMESSAGES
        }

        fun initialize()

        fun getVoiceMessageCount(): Int

        /**
         * Takes the list to rebuild as a HistoryRefreshSortType, the same type the View reports
         * from getTypeToBeRefreshed.
         */
        fun getCompleteHistory(targetView:  HistoryRefreshSortType, forcedUpdate: Boolean)

        fun getCallHistory()

        fun getVoiceMessageHistory()

        fun fetchLoggedCalls()
    }

    interface Interactor {

        fun getExtension(key: ExtensionEntityKey, observer: DisposableSingleObserver<ExtensionDTO>): Disposable

        fun getLoggedCalls(): Flowable<List<LoggedCallDTO>>

        /**
         * These loaders take a Completable observer, which signals only completion or error and
         * carries no data; the Presenter is passed alongside, and the returned Disposable lets the
         * caller cancel the load.
         */
        fun getVoiceMessageHistory(observer: DisposableCompletableObserver, presenter: Presenter): Disposable

        fun getCallHistory(observer: DisposableCompletableObserver, presenter: Presenter): Disposable

        fun getCompleteHistoryAsync(observer: DisposableCompletableObserver, presenter: Presenter): Disposable

    }
}
