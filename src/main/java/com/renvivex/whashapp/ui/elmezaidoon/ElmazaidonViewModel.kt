/*
 * Requests the bidder list from the API on an IO thread and publishes the result on the main
 * thread through mezaidonMutableLiveData, which BiddersActivity observes.
 */
package com.renvivex.whashapp.ui.elmezaidoon

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.MezaidoonResponse

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ElmazaidonViewModel : ViewModel() {
    var mezaidonMutableLiveData:MutableLiveData<MezaidoonResponse> = MutableLiveData()
    /**
     * Each call starts a new request, and its result replaces whatever value the LiveData held
     * before.
     */
    fun getMezaidon(token:String,e3lan_id:Int){
        ApiCreater.getInstance().showElmozaidon(token,e3lan_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MezaidoonResponse> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: MezaidoonResponse) {
                    mezaidonMutableLiveData.value = t
                }

                // On failure observers get null.
                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                    mezaidonMutableLiveData.value = null
                }

                override fun onComplete() {
                }
            })
    }
}
