/*
 * Loads groups, trends, a notification count and search results from the shared API client and
 * hands each answer to the UI through its own MutableLiveData. Every method follows one path: the
 * request runs on RxJava's io scheduler, the answer is delivered on the Android main thread, and
 * onNext stores it in the matching field. The methods share no state and may be called in any
 * order or repeatedly, and each call starts a fresh request. Failures are logged under the tag ss
 * and, except in makeSearch, leave the field's previous value in place.
 */
package com.renvivex.whashapp.ui.trend

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.MyGroupsResponse
import com.renvivex.whashapp.pojo.response.NotificationCountResponse
import com.renvivex.whashapp.pojo.response.SearchResponse
import com.renvivex.whashapp.pojo.response.TrendResponse

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.RequestBody

class TrendViewModel : ViewModel() {
    /**
     * The fields are var, but only searchMutableLiveData is reassigned here, so observers of the
     * other three stay attached across calls.
     */
    var myGroupsMutableLiveData = MutableLiveData<MyGroupsResponse>()
    var trendMutableLiveData = MutableLiveData<TrendResponse>()
    var countMutableLiveData = MutableLiveData<NotificationCountResponse>()
    var searchMutableLiveData = MutableLiveData<SearchResponse>()

    fun myGroups(token: String){
        // observeOn(mainThread) is required because assigning LiveData.value off the main thread
        // throws, while subscribeOn(io) keeps the network call off the main thread.
        ApiCreater.getInstance().myGroups(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<MyGroupsResponse> {
                    override fun onNext(t: MyGroupsResponse) {
                        myGroupsMutableLiveData.value = t
                    }

                    // The error is only logged, so observers get no signal and keep the last
                    // groups they received.
                    override fun onError(e: Throwable) {
                        Log.e("ss", e.toString())
                    }

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }

    fun getTrend(token: String){
        ApiCreater.getInstance().getTrend(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<TrendResponse> {
                    override fun onNext(t: TrendResponse) {
                        trendMutableLiveData.value = t
                    }

                    // As in myGroups, trendMutableLiveData keeps its last value when the request
                    // fails.
                    override fun onError(e: Throwable) {
                        Log.e("ss", e.toString())
                    }

                    override fun onComplete() {

                    }
                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }

    fun notificationCount(token: String){
        ApiCreater.getInstance().notificationCount(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<NotificationCountResponse> {
                    override fun onNext(t: NotificationCountResponse) {
                        countMutableLiveData.value = t
                    }

                    override fun onError(e: Throwable) {
                        Log.e("ss", e.toString())
                    }

                    override fun onComplete() {

                    }
                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }

    /**
     * Arguments go to the API unchanged and in this order. Earlier calls are not cancelled; each
     * call gets a new searchMutableLiveData, so the observer added after it hears only its answer,
     * or null when the request fails.
     */
    fun makeSearch(token: RequestBody,name: RequestBody,average_area: Int,price: Int,area: Int,longitude: Double, latitude: Double){
        // The field is replaced before subscribing, so an observer attached to the old LiveData
        // receives nothing from this search.
        searchMutableLiveData = MutableLiveData()
        ApiCreater.getInstance().makeSearch(token,name,average_area,price,area,longitude,latitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<SearchResponse> {
                    override fun onNext(t: SearchResponse) {
                        // The field is read when the answer arrives, so the value goes into
                        // whichever LiveData it holds at that moment.
                        searchMutableLiveData.value = t
                    }

                    override fun onError(e: Throwable) {
                        Log.e("ss", e.toString())
                        searchMutableLiveData.value = null
                    }

                    override fun onComplete() {

                    }
                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }
}
