/*
 * Only id is an integer; the other seven properties, user_id included, are strings.
 */
package com.renvivex.whashapp.pojo.response

data class GroupNotifications(
    var first_name: String,
    var id: Int,
    var image: String,
    var name: String,
    var type: String,
    var user_address: String,
    var user_id: String,
    var user_image: String
)
