/*
 * Base for fragments that inflate their layout once and run one-time setup. onCreateView caches
 * the inflated root in mRootView and returns that same view on later calls. onViewCreated calls
 * afterCreate only the first time, guarded by isAfterCreateCalled. process subscribes an
 * Observable on App.pool and delivers its results on the main thread.
 */
package com.quavoria.core

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import asia.digitalcreative.vice.App
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

abstract class BaseFragment : Fragment() {
    protected var mRootView: View? = null
    protected var isAfterCreateCalled = false

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mRootView == null) {
            mRootView = inflater?.inflate(getLayoutId(), container, false)
        }
        return mRootView
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag stays set across view recreation, so afterCreate is skipped when the cached
        // root is handed back again.
        if (!isAfterCreateCalled)
            afterCreate(savedInstanceState)
        isAfterCreateCalled = true
    }

    fun <T> Observable<T>.process(): Observable<T> {
        return this.subscribeOn(Schedulers.from(App.pool))
                .observeOn(AndroidSchedulers.mainThread())
    }


    abstract fun afterCreate(savedInstanceState: Bundle?)
    abstract fun getLayoutId(): Int
}
