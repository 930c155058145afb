/*
 * Asks the API for upgrade information for the "android" platform and a version string, with error
 * handling delegated to the base repository's safeApiCall and executeResponse.
 */
package com.privalio.qingteng.ui.home

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.model.UpdateInfoBean
import com.privalio.qingteng.repository.BaseRepository

open class UpdateRepository : BaseRepository() {
    //自动升级
    suspend fun upgradeApk(): ResultBean<UpdateInfoBean> {
        return safeApiCall {
            val response =
                RetrofitClient.apiService.upgradeApk(
                    "android",
                    "1.3.0".replace("-debug", "")
                )
            executeResponse(response)
        }
    }

}
