/*
 * Runs the chat REST calls through the ApiCreater singleton with RxJava and exposes each result as
 * LiveData. Each method starts one request on the io scheduler and switches back to the main
 * thread. It then sets the matching LiveData to the response on success, or to null on error, so
 * observers must read null as failure. Nothing is cached or retried: calling a method again issues
 * a new request whose result replaces the last value. sentMsg alone replaces its LiveData before
 * each request.
 */
package com.renvivex.whashapp.ui.chat

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.GeneralResponse
import com.renvivex.whashapp.pojo.response.LastMsgsResponse
import com.renvivex.whashapp.pojo.response.ShowMessagesResponse
import com.renvivex.whashapp.pojo.response.ShowUsersResponse
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody

class ChatViewModel : ViewModel() {

    var allUsersMutableLiveData : MutableLiveData<ShowUsersResponse> = MutableLiveData()
    var lastMsgsMutableLiveData : MutableLiveData<LastMsgsResponse> = MutableLiveData()
    /**
     * Declared var because sentMsg swaps it for a new instance; anyone holding the old reference
     * keeps observing the old one.
     */
    var sentMsgsMutableLiveData : MutableLiveData<GeneralResponse> = MutableLiveData()
    var allMsgeMutableLiveData : MutableLiveData<ShowMessagesResponse> = MutableLiveData()


    fun allUser(token:String){
        // observeOn the main thread is needed because .value= is setValue, which throws when
        // called from an io thread.
        ApiCreater.getInstance()
            .showUsers(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ShowUsersResponse> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: ShowUsersResponse) {
                    allUsersMutableLiveData.value=t
                }

                // As in every request here, a failure is logged and observers get null.
                override fun onError(e: Throwable) {
                    Log.e("ss",e.toString())
                    allUsersMutableLiveData.value=null
                }
            })
    }


    /**
     * Unlike the other requests, this one sends only the user id, with no token.
     */
    fun lastMsgs(user_id:String){
        ApiCreater.getInstance()
            .lastMsgs(user_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<LastMsgsResponse> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: LastMsgsResponse) {
                    lastMsgsMutableLiveData.value=t
                }

                override fun onError(e: Throwable) {
                    Log.e("ss",e.toString())
                    lastMsgsMutableLiveData.value=null
                }
            })
    }

    /**
     * Feeds allMsgeMutableLiveData, which ChatDetailsActivity observes to fill its list.
     */
    fun showMsgs(token:String,user_id: String){
        ApiCreater.getInstance()
            .showMessage(token, user_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ShowMessagesResponse> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: ShowMessagesResponse) {
                    allMsgeMutableLiveData.value=t
                }

                override fun onError(e: Throwable) {
                    Log.e("ss",e.toString())
                    allMsgeMutableLiveData.value=null
                }
            })
    }


    fun sentMsg(token: String,user_id: String,msg: String){
        // Each of the three values becomes its own RequestBody tagged multipart/form-data,
        // matching the sentMessage call that takes three parts.
        val formData  =MediaType.parse("multipart/form-data")
        // A new LiveData per message, so the observer added after this call hears only its answer.
        sentMsgsMutableLiveData = MutableLiveData()
        ApiCreater.getInstance()
            .sentMessage(
                RequestBody.create(formData,token)
                ,RequestBody.create(formData,user_id)
                ,RequestBody.create(formData,msg)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<GeneralResponse> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: GeneralResponse) {
                    // The field is read when the answer arrives, so if another sentMsg ran in the
                    // meantime, this answer lands on the newer LiveData.
                    sentMsgsMutableLiveData.value=t
                }

                override fun onError(e: Throwable) {
                    Log.e("ss",e.toString())
                    sentMsgsMutableLiveData.value=null
                }
            })
    }

}
