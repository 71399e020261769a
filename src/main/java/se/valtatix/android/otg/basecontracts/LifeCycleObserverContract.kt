/*
 * Contract for views that accept Android lifecycle observers from outside.
 */
package se.valtatix.android.otg.basecontracts

import android.arch.lifecycle.LifecycleObserver

interface LifeCycleObserverContract {

    interface View : BaseContract.View {

        fun addLifeCycleObserver(mObserver: LifecycleObserver)

    }
}
