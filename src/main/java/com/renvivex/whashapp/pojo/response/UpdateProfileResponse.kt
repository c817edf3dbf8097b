/*
 * Wraps one Profile object with an error code and a message text.
 */
package com.renvivex.whashapp.pojo.response

data class UpdateProfileResponse(
        var data:Profile,
        var error:Int,
        var message:String
)
