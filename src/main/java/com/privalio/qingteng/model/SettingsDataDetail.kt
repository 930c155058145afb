package com.privalio.qingteng.model

/**
 * Every field is nullable with no default, so all four must be passed.
 */
data class SettingsDataDetail(
    val title:String?,
    val color:String?,
    val image:String?,
    val jump:String?
)
