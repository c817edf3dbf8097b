/*
 * Holds one response record as twelve mutable strings, even id and price; equality compares all
 * twelve.
 */
package com.renvivex.whashapp.pojo.response

data class Favorite(
    var created_at: String,
    var description: String,
    var discount: String,
    var e3lan_id: String,
    var id: String,
    var image: String,
    var phone: String,
    var price: String,
    var title: String,
    var user_address: String,
    var user_image: String,
    var user_name: String
)
