/*
 * Holds one group's integer id, name, image and creation time as a string.
 */
package com.renvivex.whashapp.pojo.response

data class MyGroup(
    var created_at: String,
    var id: Int,
    var image: String,
    var name: String
)
