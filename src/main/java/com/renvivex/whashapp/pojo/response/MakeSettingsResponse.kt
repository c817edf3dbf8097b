/*
 * Pairs a single MakeSettings record with an integer error code and message text.
 */
package com.renvivex.whashapp.pojo.response

data class MakeSettingsResponse(
    var data: MakeSettings,
    var error: Int,
    var message: String
)
