/*
 * Keeps the signed-in user's profile and app settings in the private "user" SharedPreferences
 * file. Each getter reads one key and falls back to a fixed default when that key is absent. Each
 * setter writes through one shared editor and calls apply(). The two setUserData overloads fill
 * different parts of the profile, and logout() wipes every key so that later reads return the
 * defaults again.
 */
package com.renvivex.whashapp.pojo.response

import android.content.Context

class User(context: Context) {
    var sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE)
    /**
     * A single editor is created once and reused by every setter, so puts made before an apply()
     * are saved together.
     */
    var editor = sharedPreferences.edit()

    val token: String
        get() = sharedPreferences.getString("remember_token", "0")!!
    val address: String
        get() = sharedPreferences.getString("address", "0")!!

    fun getphone(): String {
        return sharedPreferences.getString("phone", "0")!!
    }

    val firebaseToken: String
        get() = sharedPreferences.getString("firebase_token", "0")!!
    val id: Int
        get() = sharedPreferences.getInt("id", 0)

    fun getLang(): String {
        // The default is "ar" until setLang is called.
        return sharedPreferences.getString("lang", "ar")!!
    }


    fun setLang(lang: String) {
        editor.putString("lang", lang)
        editor.apply()
    }



    val image: String
        get() = sharedPreferences.getString("image", "")!!

    fun getDuration(): Int {
        return sharedPreferences.getInt("duration", 1)
    }

    fun setDuration(value: Int) {
        editor.putInt("duration", value).apply()
    }

    fun getPercentage(): Int {
        return sharedPreferences.getInt("percentage", 1)
    }

    fun setPercentage(value: Int) {
        editor.putInt("percentage", value).apply()
    }

    fun getSaved(): Boolean {
        return sharedPreferences.getBoolean("save", false)
    }

    fun setSaved(value: Boolean) {
        editor.putBoolean("save", value).apply()
    }


    fun getWhoSee(): Boolean {
        // This defaults to true, whereas getSaved defaults to false.
        return sharedPreferences.getBoolean("see", true)
    }

    fun setWhoSee(value: Boolean) {
        editor.putBoolean("see", value).apply()
    }

    fun setUserData(
        id: Int,
        address: String,
        phone: String,
        firebase_token: String,
        remember_token: String,
    ) {
        editor.putInt("id", id)
        editor.putString("phone", phone)
        editor.putString("address", address)
        editor.putString("firebase_token", firebase_token)
        editor.putString("remember_token", remember_token)
        editor.apply()
    }

    /**
     * This overload replaces phone and address but leaves the id and tokens untouched, and
     * first_name and last_name have no getter in this class.
     */
    fun setUserData(
        first_name: String,
        last_name: String,
        address: String,
        phone: String,
        image: String,
    ) {
        editor.putString("phone", phone)
        editor.putString("first_name", first_name)
        editor.putString("last_name", last_name)
        editor.putString("address", address)
        editor.putString("image", image)
        editor.apply()
    }

    fun getConstant(): Int {
        return sharedPreferences.getInt("constant", 1)
    }

    fun setConstant(value: Int) {
        editor.putInt("constant", value).apply()
    }
    fun getLatitude(): String {
        // Coordinates are stored as strings and read "1.1" until they are set.
        return sharedPreferences.getString("latitude", "1.1")!!
    }

    fun setLatitude(latitude: String) {
        editor.putString("latitude", latitude)
        editor.apply()
    }
    fun getLongitude(): String {
        return sharedPreferences.getString("longitude", "1.1")!!
    }

    fun setLongitude(longitude: String) {
        editor.putString("longitude", longitude)
        editor.apply()
    }


    fun logout() {
        // clear() also removes lang, duration and see, so they read back as "ar", 1 and true.
        editor.clear().apply()
    }
}
