/*
 * Bundles three lists, of GroupNotifications, E3lansMazadsNotify and Mzad, with an error code and
 * a message.
 */
package com.renvivex.whashapp.pojo.response

data class NotificationsResponse(
    var data: List<GroupNotifications>,
    var e3lans_mazads_notify: List<E3lansMazadsNotify>,
    var error: Int,
    var message: String,
    var mzads: List<Mzad>
)
