/*
 * Holds one message's id, text and timestamp, with the id, name, address, image and phone of both
 * sender and receiver.
 */
package com.renvivex.whashapp.pojo.response

data class Content(
    var created_at: String,
    var id: Int,
    var msg: String,
    var receiver_address: String,
    var receiver_id: String,
    var receiver_image: String,
    var receiver_name: String,
    var receiver_phone: String,
    var sender_address: String,
    var sender_id: String,
    var sender_image: String,
    var sender_name: String,
    var sender_phone: String
)
