/*
 * Holds one response record as a data class with mutable, non-null fields; numeric-looking values
 * such as price, discount and id are kept as strings.
 */
package com.renvivex.whashapp.pojo.response

data class E3lanat(
        var created_at: String,
        var description: String,
        var discount: String,
        var e3lan_image: String,
        var first_name: String,
        var id: String,
        var last_price: String,
        var people_image:List<String>,
        var price: String,
        var title: String,
        var user_address: String,
        var user_image: String,
        var user_phone: String,
        var wonner: Wonner

        )
