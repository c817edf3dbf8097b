/*
 * Runs four network requests through ApiCreater's shared instance and exposes each result through
 * its own MutableLiveData for the UI to observe. Each request is subscribed on the io scheduler
 * and delivers on the main thread, which is why the callbacks assign value directly instead of
 * posting it. The my-groups, nearby and notification-count LiveData objects live as long as the
 * ViewModel, so an observer attached once hears every later response. makeSearch differs: it swaps
 * in a fresh LiveData on each call, so the screen must observe searchMutableLiveData after calling
 * it.
 */
package com.renvivex.whashapp.ui.nearForYou

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.MyGroupsResponse
import com.renvivex.whashapp.pojo.response.NearResponse
import com.renvivex.whashapp.pojo.response.NotificationCountResponse
import com.renvivex.whashapp.pojo.response.SearchResponse

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.RequestBody

/**
 * Each request's latest response goes into its own LiveData; a failed nearby or search request
 * posts null.
 */
class NearViewModel : ViewModel() {
    var myGroupsMutableLiveData = MutableLiveData<MyGroupsResponse>()
    var nearMutableLiveData = MutableLiveData<NearResponse>()
    var countMutableLiveData = MutableLiveData<NotificationCountResponse>()
    var searchMutableLiveData = MutableLiveData<SearchResponse>()

    /**
     * Each emitted response replaces myGroupsMutableLiveData's value. A failure is only logged, so
     * observers keep the last value they saw.
     */
    fun myGroups(token: String) {
        ApiCreater.getInstance().myGroups(token).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MyGroupsResponse?> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: MyGroupsResponse) {
                    myGroupsMutableLiveData.value = t
                }

                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                }

                override fun onComplete() {}

            })

    }

    /**
     * Every call reuses nearMutableLiveData, so an observer that is already attached receives each
     * response in turn, including the null sent on failure.
     */
    fun getNearMazads(token: String, latitude: Double, longitude: Double) {
        ApiCreater.getInstance().getNearMazads(token, latitude, longitude)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<NearResponse?> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: NearResponse) {
                    nearMutableLiveData.value = t
                }

                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                    nearMutableLiveData.value = null
                }

                override fun onComplete() {}

            })

    }

    /**
     * A failure is only logged, so countMutableLiveData keeps its previous value, which stays null
     * until the first successful response.
     */
    fun notificationCount(token: String) {
        ApiCreater.getInstance().notificationCount(token).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<NotificationCountResponse?> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: NotificationCountResponse) {
                    countMutableLiveData.value = t
                }

                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                }

                override fun onComplete() {}

            })

    }

    fun makeSearch(
        token: RequestBody,
        name: RequestBody,
        average_area: Int,
        price: Int,
        area: Int,
        longitude: Double,
        latitude: Double
    ) {
        // A new LiveData per search, so the observer added after this call hears only its answer.
        searchMutableLiveData = MutableLiveData()
        // ApiCreater receives longitude before latitude here, following this method's own
        // parameter order. The Int filters go as plain values next to the RequestBody fields.
        ApiCreater.getInstance().makeSearch(token, name, average_area, price, area, longitude, latitude).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<SearchResponse?> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: SearchResponse) {
                    searchMutableLiveData.value = t
                }

                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                    searchMutableLiveData.value = null
                }

                override fun onComplete() {}
            })
    }
}
