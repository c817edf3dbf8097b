/*
 * Loads the user's notifications and sends accept or reject answers to group invitations through
 * calls on ApiCreater's instance. Each call runs with RxJava on an IO thread and delivers its
 * result on the main thread into one of three MutableLiveData fields that the screen observes.
 * myNotifications keeps one LiveData for the ViewModel's life. Accept and reject replace theirs on
 * every call, so callers must observe them after calling.
 */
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

class NotificationsViewModel : ViewModel() {

    /**
     * Never replaced, so an observer registered once hears every load, and a late observer still
     * receives the last value held.
     */
    var myNotificationsMutableLiveData: MutableLiveData<NotificationsResponse> = MutableLiveData()
    /**
     * Replaced on each acceptGroupRequest call, so an observer attached before the call stays on
     * the old instance and misses the answer.
     */
    var acceptMutableLiveData: MutableLiveData<GeneralResponse> = MutableLiveData()
    /**
     * Replaced on each rejectGroupRequest call, with the same observer rule as
     * acceptMutableLiveData.
     */
    var rejectMutableLiveData: MutableLiveData<GeneralResponse> = MutableLiveData()

    /**
     * Returns at once; the answer arrives later through onNext or onError.
     */
    fun myNotifications(token: String) {
        // subscribeOn moves the network call off the main thread, and observeOn brings the result
        // back to it.
        ApiCreater.getInstance().showNotifications(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<NotificationsResponse> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: NotificationsResponse) {
                        // Setting value directly is allowed only on the main thread, which
                        // observeOn guarantees here.
                        myNotificationsMutableLiveData.value = t
                    }

                    // Failures are logged and observers get null, here as in accept and reject.
                    override fun onError(e: Throwable) {
                        Log.e("ss", e.toString())
                        myNotificationsMutableLiveData.value = null
                    }
                })
    }

    /**
     * Uses the same threading as myNotifications and passes token, user_id and group_id through
     * unchanged.
     */
    fun acceptGroupRequest(token: String, user_id: String, group_id: String) {
        // A new LiveData per request, so the observer added after this call hears only its answer.
        acceptMutableLiveData = MutableLiveData()
        ApiCreater.getInstance().acceptGroupRequest(token, user_id, group_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<GeneralResponse> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: GeneralResponse) {
                        acceptMutableLiveData.value = t
                    }

                    override fun onError(e: Throwable) {
                        Log.e("ss", e.toString())
                        acceptMutableLiveData.value = null
                    }
                })
    }

    fun rejectGroupRequest(token: String, user_id: String, group_id: String) {
        rejectMutableLiveData = MutableLiveData()
        // The server call used is refusedGroupRequest; its answer, or null on failure, lands in
        // rejectMutableLiveData.
        ApiCreater.getInstance().refusedGroupRequest(token, user_id, group_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<GeneralResponse> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: GeneralResponse) {
                        rejectMutableLiveData.value = t
                    }

                    override fun onError(e: Throwable) {
                        Log.e("ss", e.toString())
                        rejectMutableLiveData.value = null
                    }
                })
    }
}
