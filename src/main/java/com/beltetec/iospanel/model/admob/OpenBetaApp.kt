/*
 * AdmobEntity's open_beta_app section, held beside the separate is_open_beta_app flag.
 */
package com.beltetec.iospanel.model.admob

data class OpenBetaApp(
    var key: String,
    var show_rate: Int,
    var time: Int
)
