/*
 * Holds one AdmobEntity section: a key string plus two mutable integer settings.
 */
package com.beltetec.iospanel.model.admob

data class Banner(
    var key: String,
    var show_rate: Int,
    var time: Int
)
