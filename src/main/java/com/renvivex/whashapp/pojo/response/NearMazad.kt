/*
 * Describes one element of NearResponse.data. Unlike Mzad, id and every other field here is a
 * String, except people_image, which is a list.
 */
package com.renvivex.whashapp.pojo.response

data class NearMazad(
    var created_at:String,
    var description:String,
    var discount:String,
    var distance:String,
    var e3lan_image:String,
    var first_name:String,
    var user_address:String,
    var id:String,
    var last_price:String,
    var people_image:List<String>,
    var price:String,
    var title:String,
    var user_image:String
)
