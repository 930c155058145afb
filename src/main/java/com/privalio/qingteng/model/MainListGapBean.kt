/*
 * Moshi model with no properties; as a plain class, instances compare by identity.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class MainListGapBean
