/*
 * Loads the users that can be picked for a group and submits a new group as a multipart request,
 * exposing each result through a LiveData. Both requests run on the io scheduler and report back
 * on the main thread. addGroup wraps the token, name, users and admins strings as
 * multipart/form-data text parts next to the image part the caller has already built. It then
 * replaces addGroupMutableLiveData before subscribing, so the caller must observe the new object
 * after the call.
 */
package com.renvivex.whashapp.ui.newGroup

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.GeneralResponse
import com.renvivex.whashapp.pojo.response.ShowUsersResponse

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AddGroupViewModel : ViewModel() {
    var addGroupMutableLiveData = MutableLiveData<GeneralResponse>()
    var allUsersMutableLiveData = MutableLiveData<ShowUsersResponse>()

    /**
     * A failure is only logged, so allUsersMutableLiveData keeps its previous value, which is null
     * before any success.
     */
    fun allUser(token: String) {
        ApiCreater.getInstance().showUsers(token).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object: Observer<ShowUsersResponse?>
            {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: ShowUsersResponse) {
                    allUsersMutableLiveData.value = t
                }

                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                }

                override fun onComplete() {}

            })

    }

    /**
     * users and admins arrive already joined into single strings and are sent unchanged, so their
     * format is set entirely by the caller.
     */
    fun addGroup(token: String, name: String, image: MultipartBody.Part, users: String, admins: String) {
        // Logs the name, users and admins at error level on every call.
        Log.e("dfj", "$name  $users $admins")
        // A new LiveData per request, so the observer added after this call hears only its answer.
        addGroupMutableLiveData = MutableLiveData()
        // The parts are passed in the order token, name, image, users, admins, which must match
        // the order of the addGroup parameters on ApiCreater.
        ApiCreater.getInstance().addGroup(
                RequestBody.create(MediaType.parse("multipart/form-data"), token),
                RequestBody.create(MediaType.parse("multipart/form-data"), name),
                image,
            RequestBody.create(MediaType.parse("multipart/form-data"), users), RequestBody.create(MediaType.parse("multipart/form-data"),admins)
        )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Observer<GeneralResponse?> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: GeneralResponse) {
                // Updated on the main thread. A failed request posts null.
                addGroupMutableLiveData.value = t
            }

            override fun onError(e: Throwable) {
                Log.e("ss", e.toString())
                addGroupMutableLiveData.value = null
            }

            override fun onComplete() {}

        })

    }


}
