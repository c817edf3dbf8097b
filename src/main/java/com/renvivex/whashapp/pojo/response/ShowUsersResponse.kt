/*
 * Wraps a list of Users with an error code and a message text.
 */
package com.renvivex.whashapp.pojo.response

data class ShowUsersResponse(
        var data:List<Users>,
        var error:Int,
        var message:String
)
