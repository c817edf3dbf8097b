/*
 * Bundles lists of comments, E3lan data and images with an error code and a message.
 */
package com.renvivex.whashapp.pojo.response

data class ShowMazadDetailsResponse(
    var comments: List<Comment>,
    var data: List<E3lan>,
    var error: Int,
    var images: List<Image>,
    var message: String
)
