/*
 * Holds one settings record, with coordinates, flags and timestamps kept as strings, while city_id
 * and save are typed Any so they accept any value.
 */
package com.renvivex.whashapp.pojo.response

data class MakeSettings(
    var city_id: Any,
    var created_at: String,
    var id: Int,
    var latitude: String,
    var longitude: String,
    var mazad_time: String,
    var notification: String,
    var present_offer: String,
    var save: Any,
    var updated_at: String,
    var user_id: String,
    var who_seen: String
)
