/*
 * Fetches the installed apps on the io scheduler and delivers them on the Android main thread to
 * the View's allApp as a mutable list, skipping a null result. The view must be assigned before
 * calculation runs, and the subscription is passed to addDisposableObserver.
 */
package com.beltetec.iospanel.view.activity.selectapp

import android.content.Context

import com.beltetec.iospanel.model.entity.ListAppEntity
import com.beltetec.iospanel.presenter.BasePresenter
import com.beltetec.iospanel.usercase.BackgroundUiUserCase

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GetAllAppPresenter(context: Context?) : BasePresenter<GetAllAppPresenter.View>(context!!) {
    fun calculation() {
        val disposableObserver = BackgroundUiUserCase.singleGetAllInstallApp(context)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { t: List<ListAppEntity>? ->
                if (t != null) {
                    view!!.allApp(t.toMutableList())
                }
            }
        addDisposableObserver(disposableObserver)
    }
    interface View : BasePresenter.View {
        fun allApp(data: MutableList<ListAppEntity>)
    }
}
