package com.renvivex.whashapp.ui.profile

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.MyDealsResponse
import com.renvivex.whashapp.pojo.response.MyFavoriteResponse
import com.renvivex.whashapp.pojo.response.MyGroupsResponse
import com.renvivex.whashapp.pojo.response.UpdateProfileResponse
import com.renvivex.whashapp.pojo.response.User

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Fetches and updates profile data. Each result reaches its LiveData on the main thread, which
 * setting value requires. Errors are logged; a failed update posts null. Requests still running
 * are disposed of when the ViewModel is cleared.
 */
class ProfileViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    var updateProfileMutableLiveData = MutableLiveData<UpdateProfileResponse>()
    var myGroupsMutableLiveData = MutableLiveData<MyGroupsResponse>()
    var myDealsMutableLiveData = MutableLiveData<MyDealsResponse>()
    var myFavoritesMutableLiveData = MutableLiveData<MyFavoriteResponse>()

    fun myGroups(token: String) {
        ApiCreater.getInstance().myGroups(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MyGroupsResponse> {
                override fun onSubscribe(d: Disposable) { disposables.add(d) }
                override fun onNext(t: MyGroupsResponse) {
                    myGroupsMutableLiveData.value = t
                }

                // Observers get no signal on failure; only the log records it.
                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                }

                override fun onComplete() {}
            })

    }


    fun myDeals(token: String) {
        ApiCreater.getInstance().myDeals(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MyDealsResponse> {
                override fun onSubscribe(d: Disposable) { disposables.add(d) }
                override fun onNext(t: MyDealsResponse) {
                    myDealsMutableLiveData.value = t
                }

                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                }

                override fun onComplete() {}
            })
    }


    fun myFavorites(token: String) {
        ApiCreater.getInstance().myFavorite(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MyFavoriteResponse> {
                override fun onSubscribe(d: Disposable) { disposables.add(d) }
                override fun onNext(t: MyFavoriteResponse) {
                    myFavoritesMutableLiveData.value = t
                }

                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                }

                override fun onComplete() {}
            })
    }


    /**
     * Splits name on single spaces. The first word becomes the first name, and the rest are joined
     * with single spaces. For example, "Ali Bin Omar" gives "Ali" and "Bin Omar", and a single word
     * gives an empty last name. Double spaces produce empty words.
     */
    fun update(context: Context, image: MultipartBody.Part, name: String, phone: String) {
        // A new LiveData per update, so the observer added after this call hears only its answer.
        updateProfileMutableLiveData = MutableLiveData()
        var parts = name.split(" ")
        var firstName = parts[0];
        var lastName = "";
        if (parts.size > 1)
            lastName = parts.subList(1, parts.size).joinToString(" ")
        // User supplies the token and address.
        val user = User(context)
        // Parts are passed by position, so their order must match the updateProfile parameters.
        // Two of the fields are always sent as empty strings.
        ApiCreater.getInstance().updateProfile(
            RequestBody.create(MediaType.parse("multipart/form-data"), user.token),
            RequestBody.create(MediaType.parse("multipart/form-data"), firstName),
            RequestBody.create(MediaType.parse("multipart/form-data"), lastName),
            RequestBody.create(MediaType.parse("multipart/form-data"), ""),
            RequestBody.create(MediaType.parse("multipart/form-data"), user.address),
            RequestBody.create(MediaType.parse("multipart/form-data"), phone),
            RequestBody.create(MediaType.parse("multipart/form-data"), ""),
            image
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UpdateProfileResponse> {
                override fun onSubscribe(d: Disposable) { disposables.add(d) }
                override fun onNext(t: UpdateProfileResponse) {
                    updateProfileMutableLiveData.value = t
                }

                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                    updateProfileMutableLiveData.value = null
                }

                override fun onComplete() {}
            })
    }

    override fun onCleared() {
        disposables.clear()
    }
}
