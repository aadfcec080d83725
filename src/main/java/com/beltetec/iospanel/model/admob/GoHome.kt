/*
 * AdmobEntity's go_home section; equals and hashCode cover key, show_rate and time.
 */
package com.beltetec.iospanel.model.admob

data class GoHome(
    var key: String,
    var show_rate: Int,
    var time: Int
)
