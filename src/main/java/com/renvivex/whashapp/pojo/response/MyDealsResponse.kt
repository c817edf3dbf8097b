/*
 * Wraps a list of Deal items with an integer error code and message.
 */
package com.renvivex.whashapp.pojo.response

data class MyDealsResponse(
    var data: List<Deal>,
    var error: Int,
    var message: String
)
