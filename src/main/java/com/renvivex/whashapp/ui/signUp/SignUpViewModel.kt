/*
 * Backs the sign-up screen. It sends a sign-up request and a profile update through the shared API
 * client, and hands each answer to the UI through a LiveData field. It also supplies a fixed table
 * of country dialing codes. Each request runs on the IO scheduler and is delivered on the main
 * thread, where its observer writes either the response or null into the field. Both request
 * methods replace their LiveData before subscribing, so a caller must call the method first and
 * only then read and observe the field to see that request's result.
 */
package com.renvivex.whashapp.ui.signUp

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.SignUpResponse
import com.renvivex.whashapp.pojo.response.UpdateProfileResponse
import com.renvivex.whashapp.pojo.response.User

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SignUpViewModel : ViewModel() {
    /**
     * Reassigned by signUp, so an observer attached to an earlier instance never sees later
     * sign-up results.
     */
    var signUpMutableLiveData = MutableLiveData<SignUpResponse>()
    /**
     * Reassigned by update in the same way, so observers must re-read this field after each call.
     */
    var updateProfileMutableLiveData = MutableLiveData<UpdateProfileResponse>()

    fun signUp(
        address: String,
        phone: String,
        token: String
    ) {
        // A new LiveData per request, so the observer added after this call hears only its answer.
        signUpMutableLiveData = MutableLiveData()
        ApiCreater.getInstance().signUp(
            address,
            phone,
            token
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SignUpResponse>{
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: SignUpResponse) {
                    signUpMutableLiveData.value = t
                }

                // A failure reaches the observer as null.
                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                    signUpMutableLiveData.value = null
                }


            })
    }
    /**
     * Keys are country names in Arabic and values are dialing codes with a leading plus. A fresh
     * map is built on each call, and because it is a HashMap its iteration order does not follow
     * insertion order.
     */
    fun getCountries() : HashMap<String,String>{
        var countriesMap = HashMap<String,String>()
        countriesMap.put("مصر","+20");
        countriesMap.put("المغرب","+212");
        countriesMap.put("الجزائر","+213");
        countriesMap.put("تونس","+216");
        countriesMap.put("ليبيا","+218");
        countriesMap.put("موريتانيا","+222");
        countriesMap.put("السودان","+249");
        countriesMap.put("الصومال","+252");
        countriesMap.put("جيبوتي","+253");
        countriesMap.put("جزر القمر","+269");
        countriesMap.put("لبنان","+961");
        countriesMap.put("الأردن","+962");
        countriesMap.put("سوريا","+963");
        countriesMap.put("العراق","+964");
        countriesMap.put("الكويت","+965");
        countriesMap.put("السعودية","+966");
        countriesMap.put("اليمن","+967");
        countriesMap.put("سلطنة عمان","+968");
        countriesMap.put("فلسطين","+970");
        countriesMap.put("الإمارات","+971");
        countriesMap.put("البحرين","+973");
        countriesMap.put("قطر","+974");
        return countriesMap
    }
    fun update(context: Context, image: MultipartBody.Part, name: String){
        // First word is the first name, the remaining words are joined with spaces into the last name
        var parts = name.split(" ")
        // For "x y z" this gives firstName "x" and lastName "y z". A single word leaves lastName
        // empty, and doubled spaces yield empty tokens that come back as extra spaces in lastName.
        var firstName = parts.get(0)
        var lastName = ""
        if(parts.size>1) {
            lastName = parts.subList(1, parts.size).joinToString(" ")
        }
        // Token, address and phone are read from the User built on this context rather than taken
        // as parameters; only the name and image come from the caller.
        var user = User(context)
        updateProfileMutableLiveData = MutableLiveData()
        // Each text value is wrapped as a multipart body and passed by position, and two of those
        // values are always empty strings.
        ApiCreater.getInstance().updateProfile(
            RequestBody.create(MediaType.parse("multipart/form-data"), user.token),
            RequestBody.create(MediaType.parse("multipart/form-data"), firstName),
            RequestBody.create(MediaType.parse("multipart/form-data"), lastName),
            RequestBody.create(MediaType.parse("multipart/form-data"), ""),
            RequestBody.create(MediaType.parse("multipart/form-data"), user.address),
            RequestBody.create(MediaType.parse("multipart/form-data"), user.getphone()),
            RequestBody.create(MediaType.parse("multipart/form-data"), ""),
            image
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UpdateProfileResponse>{
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: UpdateProfileResponse) {
                    updateProfileMutableLiveData.value = t
                }

                override fun onError(e: Throwable) {
                    Log.e("ss", e.toString())
                    updateProfileMutableLiveData.value = null
                }
            })
    }


}
