/*
 * Fetches a group's ads from the server and hands them to the UI through a LiveData. getData runs
 * the request on the io scheduler and delivers on the main thread. Each result, or null on
 * failure, becomes the LiveData's value.
 */
package com.renvivex.whashapp.ui.groupE3lanat

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.ShowGroupE3lansResponse

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class E3lanatViewModel : ViewModel() {



    /**
     * LiveData keeps its last value, so an observer registered after the result arrives still
     * receives it.
     */
    var e3lanatMutableLiveData=MutableLiveData<ShowGroupE3lansResponse>()



    /*
        get the group's ads from server.
     */
    fun getData(token:String,group_id : Int){

        ApiCreater.getInstance().showGroupsE3lans(token,group_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ShowGroupE3lansResponse> {
                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: ShowGroupE3lansResponse) {
                    // setValue is allowed here only because observeOn moved delivery to the main
                    // thread.
                    e3lanatMutableLiveData.setValue(t)

                }

                // Failures are logged and observers get null.
                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                    e3lanatMutableLiveData.setValue(null)
                }
            })
    }


}
