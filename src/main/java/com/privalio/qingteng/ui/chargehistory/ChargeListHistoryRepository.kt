/*
 * Fetches one page of the user's recharge history. getResult runs requestResult inside
 * safeApiCall, and requestResult calls getChargeListHistory for that page and passes the response
 * to executeResponse.
 */
package com.privalio.qingteng.ui.chargehistory

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.ChargeListHistoryBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.repository.BaseRepository

/**
 * describe:我的充值记录-Repository
 */
class ChargeListHistoryRepository : BaseRepository() {
    suspend fun getResult(pageNum: Int): ResultBean<ChargeListHistoryBean> {
        return safeApiCall { requestResult(pageNum) }
    }

    private suspend fun requestResult(pageNum: Int): ResultBean<ChargeListHistoryBean> {
        val response = RetrofitClient.apiService.getChargeListHistory(pageNum)
        return executeResponse(response)
    }
}
