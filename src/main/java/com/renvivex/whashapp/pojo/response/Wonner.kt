/*
 * Holds a winner's first name, id and image.
 */
package com.renvivex.whashapp.pojo.response

data class Wonner(
        var first_name: String,
        var id: Int,
        var image: String
)
