/*
 * Contract for a post detail view that handles author avatar taps, provides Glide loading and is
 * told when new messages arrive.
 */
package se.valtatix.android.otg.features.chat.messages.postdetail

import se.valtatix.android.otg.basecontracts.LifeCycleObserverContract
import se.valtatix.android.otg.features.chat.messages.postdetail.author.AuthorInterface
import se.valtatix.android.otg.features.colleague.ColleagueContract

interface PostContract {

    interface View : LifeCycleObserverContract.View, AuthorInterface, ColleagueContract.GlideInterface {

        fun newMessages()
    }
}
