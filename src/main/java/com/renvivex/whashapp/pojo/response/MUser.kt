/*
 * Holds one user record, with its price, image and creation time all kept as strings.
 */
package com.renvivex.whashapp.pojo.response

data class MUser(
    var created_at: String,
    var first_name: String,
    var id: Int,
    var price: String,
    var user_image: String
)
