/*
 * Holds the LiveData behind an offer screen. make3ard sends an offer and showE3lanDetails fetches
 * an item's details, each running its network call on the io scheduler and setting the result, or
 * null on failure, on the main thread. The two requests write to separate fields, so their answers
 * never mix.
 */
package com.renvivex.whashapp.ui.make3ard

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.GeneralResponse
import com.renvivex.whashapp.pojo.response.ShowMazadDetailsResponse
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody

class MakeMazadViewModel : ViewModel() {
/**
 * Replaced on each make3ard call, so observers must read this field again after calling it.
 */
var makeMazadMutableLiveData: MutableLiveData<GeneralResponse>
    var showDetailsMutableLiveData: MutableLiveData<ShowMazadDetailsResponse>

    init {
        makeMazadMutableLiveData = MutableLiveData()
        showDetailsMutableLiveData = MutableLiveData()
    }

    fun make3ard(token: String, e3lan_id: Int, price: Float) {
        // A new LiveData per offer, so the observer added after this call hears only its answer.
        makeMazadMutableLiveData = MutableLiveData()
        ApiCreater.getInstance().makeOffer(
            RequestBody.create(MediaType.parse("multipart/form-data"), token),
            e3lan_id,
            price
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<GeneralResponse> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: GeneralResponse) {
                    makeMazadMutableLiveData.value = t
                }

                // Failures are logged and observers get null.
                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                    makeMazadMutableLiveData.value = null
                }

                override fun onComplete() {}
            })
    }

    /**
     * Unlike make3ard, this keeps the same LiveData, so an observer added earlier also hears later
     * detail loads.
     */
    fun showE3lanDetails(token: String, e3lan_id: Int) {
        ApiCreater.getInstance().showE3lanDetails(token, e3lan_id).subscribeOn(
            Schedulers.io()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ShowMazadDetailsResponse> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: ShowMazadDetailsResponse) {
                    showDetailsMutableLiveData.value = t
                }

                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                    // Null means the request failed, so observers must check for it before reading
                    // fields.
                    showDetailsMutableLiveData.value = null
                }

                override fun onComplete() {
                }
            })
    }
}
