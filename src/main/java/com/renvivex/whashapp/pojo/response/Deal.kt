/*
 * Holds one deal record as a mutable data class.
 */
package com.renvivex.whashapp.pojo.response

/**
 * Only discount is typed Any and accepts a value of any type; the other properties are String or
 * Int.
 */
data class Deal(
    var created_at: String,
    var description: String,
    var discount: Any,
    var first_name: String,
    var id: Int,
    var people_count: String,
    var price: String,
    var title: String,
    var user_image: String,
    var image: String,

    var user_address: String

)
