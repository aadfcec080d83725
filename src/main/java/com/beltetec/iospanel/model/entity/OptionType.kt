/*
 * Closed set of ten option kinds, used as the type of OptionEntity's type field.
 */
package com.beltetec.iospanel.model.entity

enum class OptionType {
    SETTING,
    BACKGROUND,
    MUSIC,
    CLOCK,
    CAMERA,
    CUSTOMIZE_COLOR,
    VIBRATION,
    DARK_MODE,
    RATE,
    DOWNLOAD
}
