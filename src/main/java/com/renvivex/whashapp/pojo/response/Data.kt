/*
 * Holds one user record: id, phone, address, two tokens and timestamps.
 */
package com.renvivex.whashapp.pojo.response

data class Data(
    var address: String,
    var created_at: String,
    var firebase_token: String,
    var id: Int,
    var phone: String,
    var remember_token: String,
    var updated_at: String
)
