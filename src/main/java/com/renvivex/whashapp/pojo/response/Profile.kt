/*
 * Groups seven mutable string fields: address, email, phone, first and last name, image and
 * password.
 */
package com.renvivex.whashapp.pojo.response

data class Profile(
    var address: String,
    var email: String,
    var first_name: String,
    var image: String,
    var last_name: String,
    var password: String,
    var phone: String
)
