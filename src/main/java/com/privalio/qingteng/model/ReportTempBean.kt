/*
 * Report title, state and download URLs, with mutable file details.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportTempBean(
    val title: String?,
    val state: Int?,
    val pdfurl: String?,
    val zipurl: String?
){
    /**
     * Starts null; data-class equals, copy and toString ignore these body vars.
     */
    var fileUrl:String? = null
    var filePath:String? = null
    var fileName:String? = null
    var type:String? = null
}
