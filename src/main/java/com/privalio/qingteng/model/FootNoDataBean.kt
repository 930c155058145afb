/*
 * Holds one tip string that defaults to a Chinese notice saying all data is shown.
 */
package com.privalio.qingteng.model

data class FootNoDataBean(val tip: String = "已显示全部数据")
