/*
 * Pairs a list of E3lanat with an integer error code and a message.
 */
package com.renvivex.whashapp.pojo.response

data class ShowGroupE3lansResponse(
    var data: List<E3lanat>,
    var error: Int,
    var message: String
)
