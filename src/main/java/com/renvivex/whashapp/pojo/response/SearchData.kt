/*
 * Holds one search result as mutable string fields, with people_image as a list of strings;
 * SearchResponse carries a list of these.
 */
package com.renvivex.whashapp.pojo.response

data class SearchData(
    var created_at: String,
    var description: String,
    var discount: String,
    var distance: String,
    var first_name: String,
    var id: String,
    var last_price: String,
    var people_image: List<String>,
    var price: String,
    var title: String,
    var e3lan_image: String,
    var user_address: String,
    var user_image: String
)
