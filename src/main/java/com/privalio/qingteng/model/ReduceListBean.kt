/*
 * Holds a title, content and a text-colour flag that defaults to false.
 */
package com.privalio.qingteng.model

data class ReduceListBean(
    val title:String?,
    val content:String?,
    val changeTxtColor:Boolean? = false
)
