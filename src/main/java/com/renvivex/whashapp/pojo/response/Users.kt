/*
 * Holds one user record with email, names, id, image and phone.
 */
package com.renvivex.whashapp.pojo.response

data class Users(
    var email: String,
    var first_name: String,
    var id: Int,
    var image: String,
    var last_name: String,
    var phone: String
)
