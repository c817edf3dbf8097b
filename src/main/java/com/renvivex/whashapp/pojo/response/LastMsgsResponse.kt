/*
 * Wraps a list of Msg values together with an integer error code and message text.
 */
package com.renvivex.whashapp.pojo.response

data class LastMsgsResponse(

    var data: List<Msg>,

    var error: Int,

    var message: String
)
