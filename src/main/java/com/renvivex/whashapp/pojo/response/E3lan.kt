/*
 * Holds one mutable record of contact, pricing and people data, with a nested Wonner value.
 */
package com.renvivex.whashapp.pojo.response

/**
 * The generated equals compares people_image by its list contents and wonner through Wonner's own
 * equals.
 */
data class E3lan(
    var address: String,
    var created_at: String,
    var description: String,
    var discount: String,
    var first_name: String,
    var id: Int,
    var last_price: String,
    var people_count: String,
    var people_image: List<String>,
    var phone: String,
    var price: String,
    var title: String,
    var user_image: String,
    var wonner: Wonner

)
