/*
 * Wraps three server calls for the settings screen. Each is made through ApiCreater.getInstance()
 * and exposed through its own LiveData field. Every request runs on the io scheduler, and its
 * result is delivered on the main thread, which the LiveData value setter requires. The activity
 * calls getSettingItems once and observes its field. It calls makeSettings before observing
 * saveSettingsMutableLiveData, since that field is replaced on each save.
 */
package com.renvivex.whashapp.ui.settings

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.MakeSettingsResponse
import com.renvivex.whashapp.pojo.response.NotificationSettingsResponse
import com.renvivex.whashapp.pojo.response.SettingsItemsResponse

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Each call starts one request and posts its result into the matching LiveData. Errors are
 * logged; a failed save posts null.
 */
class SettingsViewModel : ViewModel() {
    var settingsItemsMutableLiveData = MutableLiveData<SettingsItemsResponse>()
    /**
     * A var because makeSettings assigns a new instance on each call; an observer on an earlier
     * instance keeps only what that instance received.
     */
    var saveSettingsMutableLiveData = MutableLiveData<MakeSettingsResponse>()

    var turnNotificationMutableLiveData = MutableLiveData<NotificationSettingsResponse>()
    /**
     * On error nothing is posted, so observers get no value and the lists stay as they were.
     */
    fun getSettingItems(token: String) {
        ApiCreater.getInstance().getSettingItems(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SettingsItemsResponse> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: SettingsItemsResponse) {
                    settingsItemsMutableLiveData.value = t
                }


                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                }
            })
    }


    /**
     * token and who_seen go as multipart/form-data request bodies, and the three integers are
     * passed as they are. The activity passes save as 1 or 0 and who_seen as all or none.
     */
    fun makeSettings(
        token: String,
        who_seen: String,
        mazad_time: Int,
        precent_offer: Int,
        save: Int
    ) {

        // A new LiveData per save, so the observer added after this call hears only its answer.
        saveSettingsMutableLiveData = MutableLiveData()
        ApiCreater.getInstance().makeSettings(

            RequestBody.create(
                MediaType.parse("multipart/form-data"),
                token
            ),
            RequestBody.create(
                MediaType.parse("multipart/form-data"),
                who_seen
            ),
            mazad_time,
            precent_offer,
            save
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MakeSettingsResponse> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                // Each emission replaces the value, so an observer sees the latest reply.
                override fun onNext(t: MakeSettingsResponse) {
                    saveSettingsMutableLiveData.value = t
                }


                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                    // Posting null lets the activity's observer dismiss its progress dialog and
                    // show the failure message instead of waiting.
                    saveSettingsMutableLiveData.value = null
                }
            })
    }

    /**
     * Follows the same pattern as getSettingItems: errors are only logged and leave
     * turnNotificationMutableLiveData unchanged.
     */
    fun turnNotifications(token: String) {
        ApiCreater.getInstance().turnNotifications(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<NotificationSettingsResponse> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: NotificationSettingsResponse) {
                    turnNotificationMutableLiveData.value = t
                }


                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                }
            })
    }
}
