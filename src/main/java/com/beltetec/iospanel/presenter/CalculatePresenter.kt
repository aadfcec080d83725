/*
 * Runs BackgroundUiUserCase.getSong on the io scheduler, delivers the SongEntity list to the
 * attached View on the main thread, and registers the subscription so terminate cancels it.
 */
package com.beltetec.iospanel.presenter

import android.content.Context

import com.beltetec.iospanel.model.entity.SongEntity
import com.beltetec.iospanel.usercase.BackgroundUiUserCase

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CalculatePresenter(context: Context) : BasePresenter<CalculatePresenter.View>(context) {
    fun calculation(context: Context?) {
        val disposable = BackgroundUiUserCase.getSong(context!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Null emissions are skipped; a list needs a view attached by then, because
                    // view is read with a non-null assertion.
                    it?.run {
                        view!!.getResult(this)
                    }
                }, {
                    // A failed query, e.g. without storage access, leaves the list as it is.
                    it.printStackTrace()
                })
        addDisposableObserver(disposable)
    }

    interface View : BasePresenter.View {
        fun getResult(data: List<SongEntity>)
    }
}
