/*
 * Carries one mutable String field, notification, with data-class equality and copy.
 */
package com.renvivex.whashapp.pojo.response

data class NSettings(
    var notification:String

)
