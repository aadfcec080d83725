/*
 * AdmobEntity's open_setting section; copy() can replace one field and keep the rest.
 */
package com.beltetec.iospanel.model.admob

data class OpenSetting(
    var key: String,
    var show_rate: Int,
    var time: Int
)
