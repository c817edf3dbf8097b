/*
 * Wraps a list of MUser records together with an integer error code and message text.
 */
package com.renvivex.whashapp.pojo.response

data class MezaidoonResponse(
    var data: List<MUser>,
    var error: Int,
    var message: String
)
