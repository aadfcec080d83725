package com.beltetec.iospanel.model.admob

/**
 * Every property is mutable and declared non-null. equals and hashCode cover all of them, nested
 * entries included.
 */
data class AdmobEntity(
    var active: Int,
    var banner: Banner,
    var exit: Exit,
    var go_home: GoHome,
    var is_open_beta_app: Boolean,
    var open_beta_app: OpenBetaApp,
    var open_setting: OpenSetting
) {
    /** Gson leaves a section null when the config lacks it. */
    fun hasEverySection() = listOf<Any?>(banner, go_home, exit, open_setting).none { it == null }
}
