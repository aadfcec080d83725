/*
 * Base for presenters: holds an optional view and gathers Rx subscriptions so that one terminate
 * call cancels them all and detaches the view.
 */
package com.beltetec.iospanel.presenter

import android.content.Context

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BasePresenter<T : BasePresenter.View>(context: Context) {
    var view: T? = null
    protected var context: Context = context
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    interface View

    /**
     * Once terminated, the container stays disposed, so any subscription added later is disposed
     * at once.
     */
    fun terminate() {
        dispose()
        this.view = null
    }

    fun addDisposableObserver(disposable: Disposable?) {
        compositeDisposable.add(disposable!!)
    }

    private fun dispose() {
        if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
    }
}
