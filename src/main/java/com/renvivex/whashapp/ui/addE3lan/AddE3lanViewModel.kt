/*
 * Fetches the user's groups and sends the fields for addE3lan to the server through ApiCreater,
 * and hands each answer to the screen as LiveData. Both requests take the same path: they are
 * subscribed on the IO scheduler, switched to the main thread, and then written into their field
 * with setValue. myGroupsMutableLiveData is one object for the whole life of the model.
 * addE3lanMutableLiveData is replaced on every post.
 */
package com.renvivex.whashapp.ui.addE3lan

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.MyGroupsResponse
import com.renvivex.whashapp.pojo.response.SignUpResponse

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody
import okhttp3.RequestBody

class AddE3lanViewModel : ViewModel() {

    lateinit var myGroupsMutableLiveData : MutableLiveData<MyGroupsResponse>
    lateinit var addE3lanMutableLiveData : MutableLiveData<SignUpResponse>


    init {
        myGroupsMutableLiveData = MutableLiveData()
        addE3lanMutableLiveData = MutableLiveData()
    }

    fun myGroups(token: String) 
        = ApiCreater.getInstance().myGroups(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MyGroupsResponse> {

                // A failed groups request is only logged, so the LiveData keeps its earlier value
                // and observers get nothing.
                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                }

                override fun onNext(t: MyGroupsResponse) {
                    myGroupsMutableLiveData.value = t
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

            })

    /**
     * Every field arrives as a RequestBody the caller has already built, so this method does no
     * encoding of its own.
     */
    fun addE3lan(token: RequestBody,
                 image: List<MultipartBody.Part>,
                 title : RequestBody,
                 description : RequestBody,
                 price : RequestBody,
                 group_id : RequestBody) {
        // A new LiveData per post, so the observer added after this call hears only its answer.
        addE3lanMutableLiveData = MutableLiveData()
        ApiCreater.getInstance().addE3lan(token, image, title, description, price, group_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SignUpResponse> {

                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                    // Writing null on failure means an observer of this post always hears back, so
                    // observers must treat a null value as the failed case.
                    addE3lanMutableLiveData.value = null
                }

                override fun onNext(t: SignUpResponse) {
                    addE3lanMutableLiveData.value = t
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

            })
    }


}
