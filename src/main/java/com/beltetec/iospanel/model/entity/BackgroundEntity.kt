/*
 * Immutable value holder pairing an id and name with an integer drawable.
 */
package com.beltetec.iospanel.model.entity

data class BackgroundEntity(
    val id : String,
    val name : String,
    val drawable : Int
)
