/*
 * Has the same three fields as Wonner: first name, id and image.
 */
package com.renvivex.whashapp.pojo.response

data class WonnerData(
        var first_name: String,
        var id: Int,
        var image: String,
)
