/*
 * Immutable option record: name, OptionType, two integer drawables and a check flag.
 */
package com.beltetec.iospanel.model.entity

data class OptionEntity(
    val name : String,
    val type : OptionType,
    val drawable : Int,
    val bgDrawable: Int,
    val typeCheck : Boolean
)
