/*
 * Holds one id and name pair, with equality and copy generated by the data class.
 */
package com.renvivex.whashapp.pojo.response

data class MazadTime(
    var id: Int,
    var name: String
)
