/*
 * Pairs a single Data object with an error code and a message text.
 */
package com.renvivex.whashapp.pojo.response

data class SignUpResponse(
        var data:Data,
        var error:Int,
        var message:String
        )
