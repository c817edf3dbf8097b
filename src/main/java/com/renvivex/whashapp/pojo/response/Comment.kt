/*
 * Holds one comment's id, text and timestamp, plus the poster's name, address, image and phone.
 */
package com.renvivex.whashapp.pojo.response

data class Comment(
        var id: Int,
        var comment: String,
        var created_at: String,
        var first_name: String,
        var user_address: String,
        var user_image: String,
        var user_phone: String
)
