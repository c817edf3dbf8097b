/*
 * Wraps an integer data value together with an error code and a message.
 */
package com.renvivex.whashapp.pojo.response

data class NotificationCountResponse(
    var data: Int,
    var error: Int,
    var message: String
)
