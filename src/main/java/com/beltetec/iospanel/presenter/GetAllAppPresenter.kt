/*
 * Fetches installed apps through BackgroundUiUserCase.singleGetAllInstallApp with the context
 * stored in BasePresenter, working on the io scheduler and delivering ListAppEntity lists on the
 * main thread.
 */
package com.beltetec.iospanel.presenter

import android.content.Context

import com.beltetec.iospanel.model.entity.ListAppEntity
import com.beltetec.iospanel.usercase.BackgroundUiUserCase

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GetAllAppPresenter(context: Context?) : BasePresenter<GetAllAppPresenter.View>(context!!) {
    fun calculation() {
        val disposable = BackgroundUiUserCase.singleGetAllInstallApp(context)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe {
                    // A null result is ignored; otherwise the attached view receives the list.
                    it?.run {
                        view!!.allApp(this)
                    }
                }
        addDisposableObserver(disposable)
    }

    interface View : BasePresenter.View {
        fun allApp(data: List<ListAppEntity>)
    }
}
