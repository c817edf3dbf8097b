/*
 * Wraps a list of SearchData with an integer error code and a message.
 */
package com.renvivex.whashapp.pojo.response

data class SearchResponse(
    var data: List<SearchData>,
    var error: Int,
    var message: String
)
