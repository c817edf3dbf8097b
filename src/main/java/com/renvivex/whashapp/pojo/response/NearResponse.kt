/*
 * Pairs a NearMazad list with an Int error, a String message and my_groups strings.
 */
package com.renvivex.whashapp.pojo.response

data class NearResponse(
    var data:List<NearMazad>,
    var error:Int,
    var message:String,
    var my_groups:List<String>
)
