/*
 * Holds one record with integer id and notify_count beside three strings.
 */
package com.renvivex.whashapp.pojo.response

data class Group(
    var created_at: String,
    var id: Int,
    var image: String,
    var name: String,
    var notify_count: Int
)
