/*
 * Immutable song record holding path, title and singer strings, compared by value.
 */
package com.beltetec.iospanel.model.entity

data class SongEntity(
    val path: String,
    val title: String,
    val singer: String
)
