/*
 * Carries a list of Trend entries and a list of MyGroup entries, plus an error code and message.
 */
package com.renvivex.whashapp.pojo.response

data class TrendResponse(
        var data:List<Trend>,
        var error: Int,
        var message: String,
        var my_groups: List<MyGroup>
        )
