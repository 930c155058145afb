/*
 * Moshi-generated model for one charge option; bean count, price and original price are all
 * nullable strings.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChargeBean(val beans: String?, val price: String?, val orgPrice:String?)
