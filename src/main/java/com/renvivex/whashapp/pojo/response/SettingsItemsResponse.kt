/*
 * Groups the mazad_time and precent_offer lists, with no error or message fields.
 */
package com.renvivex.whashapp.pojo.response

data class SettingsItemsResponse(
    var mazad_time: List<MazadTime>,
    var precent_offer: List<PrecentOffer>
)
