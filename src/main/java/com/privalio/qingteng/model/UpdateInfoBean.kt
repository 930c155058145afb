/*
 * Describes an update check result parsed from JSON; the helpers below turn nullable flags into
 * plain Booleans.
 */
package com.privalio.qingteng.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UpdateInfoBean{
    var needUpdate: Boolean? = false//是否需要更新
    var forceUpdate: Int? = 0//是否强制更新
    var updateInLocal: Boolean? = false//下载到本地还是跳到第三方app更新
    var apkUrl: String? = null
    var apkMD5: String? = null
    var newVersion: String? = null
    var updateDesc: String? = null
    var updateTitle: String? = null
    var localSavePath: String? = null

    fun isForceUpdate(): Boolean {
        // Only the value 1 means forced; null or any other number does not.
        return forceUpdate != null && forceUpdate == 1
    }

    fun isUpdateInLocal(): Boolean {
        return updateInLocal ?: false
    }
}
