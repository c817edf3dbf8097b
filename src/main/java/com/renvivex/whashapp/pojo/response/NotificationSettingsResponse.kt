/*
 * Wraps an NSettings data object together with an error code and a message.
 */
package com.renvivex.whashapp.pojo.response

data class NotificationSettingsResponse(
    var data: NSettings,
    var error: Int,
    var message: String
)
