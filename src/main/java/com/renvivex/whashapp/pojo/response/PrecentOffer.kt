/*
 * Pairs an integer id with from_present and to_present values, both kept as strings.
 */
package com.renvivex.whashapp.pojo.response

data class PrecentOffer(
    var from_present: String,
    var id: Int,
    var to_present: String
)
