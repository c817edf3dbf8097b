/*
 * Wraps a list of Favorite items with an integer error code and message.
 */
package com.renvivex.whashapp.pojo.response

data class MyFavoriteResponse(
    var data: List<Favorite>,
    var error: Int,
    var message: String
)
