/*
 * Holds a list of Content items with an error code and a message text.
 */
package com.renvivex.whashapp.pojo.response

data class ShowMessagesResponse(
        var content:List<Content>,
        var error:Int,
        var message:String
)
