/*
 * A plain data holder. Every field is a mutable String except id (Int), people_image
 * (List<String>) and the nested WonnerData.
 */
package com.renvivex.whashapp.pojo.response

data class Mzad(
    var title:String,
    var created_at:String,
    var description:String,
    var productName:String,
    var discount:String,
    var id:Int,
    var last_price:String,
    var people_count:String,
    var people_image:List<String>,
    var price:String,
    var wonner_data: WonnerData
)
