package com.renvivex.whashapp.ui.notifications

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.GeneralResponse
import com.renvivex.whashapp.pojo.response.NotificationsResponse

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Holds one LiveData per server call. Each keeps only the latest response, so a later call
 * replaces the earlier result.
 */
class NotificationsViewModel : ViewModel() {

    var myNotificationsMutableLiveData: MutableLiveData<NotificationsResponse> = MutableLiveData()
    var acceptMutableLiveData: MutableLiveData<GeneralResponse> = MutableLiveData()
    var rejectMutableLiveData: MutableLiveData<GeneralResponse> = MutableLiveData()

    fun myNotifications(token: String) {
        // The request runs on the io scheduler and the result is delivered on the main thread,
        // which setting LiveData.value requires.
        ApiCreater.getInstance().showNotifications(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<NotificationsResponse> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(rates: NotificationsResponse) {
                        myNotificationsMutableLiveData.value = rates
                    }

                    // Failures are only logged and the LiveData keeps its old value, so observers
                    // get no signal that the call failed.
                    override fun onError(e: Throwable) {
                        Log.e("ss", e.message)
                    }
                })
    }

    /**
     * Accept and reject publish to separate LiveData, so an observer of one never receives the
     * other's reply.
     */
    fun acceptGroupRequest(token: String, user_id: String, group_id: String) {
        ApiCreater.getInstance().acceptGroupRequest(token, user_id, group_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<GeneralResponse> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(rates: GeneralResponse) {
                        acceptMutableLiveData.value = rates
                    }

                    override fun onError(e: Throwable) {
                        Log.e("ss", e.message)
                    }
                })
    }

    fun rejectGroupRequest(token: String, user_id: String, group_id: String) {
        ApiCreater.getInstance().refusedGroupRequest(token, user_id, group_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<GeneralResponse> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(rates: GeneralResponse) {
                        rejectMutableLiveData.value = rates
                    }

                    override fun onError(e: Throwable) {
                        Log.e("ss", e.message)
                    }
                })
    }
}
