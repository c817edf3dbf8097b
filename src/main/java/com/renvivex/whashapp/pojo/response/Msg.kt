/*
 * Holds one message record with sender and receiver names, ids, images and phones; every field,
 * count included, is a mutable String.
 */
package com.renvivex.whashapp.pojo.response

data class Msg(
    var count: String,
    var created_at: String,
    var id: String,
    var msg: String,
    var recceiver_phone: String,
    var receiver_id: String,
    var receiver_image: String,
    var receiver_name: String,
    var sender_id: String,
    var sender_image: String,
    var sender_name: String,
    var sender_phone: String
)
