/*
 * Wraps one non-null, mutable image string in a data class.
 */
package com.renvivex.whashapp.pojo.response

data class Image(
    var image: String
)
