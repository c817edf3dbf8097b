/*
 * Holds one response record as a data class; its id is an Int, and every other field is a non-null
 * String.
 */
package com.renvivex.whashapp.pojo.response

data class E3lansMazadsNotify(
        var created_at: String,
        var group_id: String,
        var group_image: String,
        var group_name: String,
        var id: Int,
        var type: String,
        var user_id: String,
        var user_image: String,
        var user_name: String
)
