/*
 * Pairs an integer error code with a non-null message string.
 */
package com.renvivex.whashapp.pojo.response

data class GeneralResponse(
    var error: Int,
    var message: String
)
