/*
 * Wraps a list of Group items with an integer error code and message.
 */
package com.renvivex.whashapp.pojo.response

data class MyGroupsResponse(
    var data: List<Group>,
    var error: Int,
    var message: String
)
