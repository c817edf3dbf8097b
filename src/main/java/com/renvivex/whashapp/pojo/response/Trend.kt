/*
 * Flat mutable record of one trend entry: prices, discount, people count and created_at are kept
 * as strings, and people_image is a list of strings.
 */
package com.renvivex.whashapp.pojo.response

data class Trend(
        var created_at:String,
        var description:String,
        var discount:String,
        var e3lan_image:String,
        var first_name:String,
        var id:Int,
        var last_price:String,
        var people_count:String,
        var people_image:List<String>,
        var price:String,
        var title:String,
        var user_address:String,
        var user_image:String
)
