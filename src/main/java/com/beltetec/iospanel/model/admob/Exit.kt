/*
 * AdmobEntity's exit section, shaped like Banner, but a Banner never equals an Exit.
 */
package com.beltetec.iospanel.model.admob

data class Exit(
    var key: String,
    var show_rate: Int,
    var time: Int
)
