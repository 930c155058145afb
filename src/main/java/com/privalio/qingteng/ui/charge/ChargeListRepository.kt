/*
 * Wraps the two charge API calls. Each public suspend method passes a private request lambda to
 * the inherited safeApiCall, and its result may be null. The private functions hand the raw API
 * response to executeResponse.
 */
package com.privalio.qingteng.ui.charge

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.ChargeBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.model.SubmitPaperBean
import com.privalio.qingteng.repository.BaseRepository

class ChargeListRepository : BaseRepository() {
    /**
     * The view model calls this on the IO dispatcher and treats null, or anything other than
     * ResultBean.Success, as a failure.
     */
    suspend fun getResult(): ResultBean<List<ChargeBean>>? {
        return safeApiCall(call = { requestResult() })
    }

    private suspend fun requestResult(): ResultBean<List<ChargeBean>> {
        return executeResponse(RetrofitClient.apiService.getChargeList())
    }

    suspend fun charge(amount: String?): ResultBean<SubmitPaperBean>? {
        return safeApiCall(call = { requestCharge(amount) })
    }

    // A missing amount is sent as "0"
    private suspend fun requestCharge(amount: String?): ResultBean<SubmitPaperBean> {
        return executeResponse(RetrofitClient.apiService.charge(amount?:"0"))
    }

}
