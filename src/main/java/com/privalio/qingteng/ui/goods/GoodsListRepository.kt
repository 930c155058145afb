/*
 * Fetches one page of goods for a type and an optional source. The request goes through
 * BaseRepository's safeApiCall and executeResponse, which turn the API response into a ResultBean.
 */
package com.privalio.qingteng.ui.goods

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.GoodsListBean
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.repository.BaseRepository

class GoodsListRepository() : BaseRepository() {

    suspend fun getResult(type: String, source: String, pageNum: Int): ResultBean<GoodsListBean> {
        return safeApiCall(
            call = { requestResult(type, source, pageNum) }
        )
    }

    private suspend fun requestResult(type: String, source: String, page: Int): ResultBean<GoodsListBean> {
        var map = HashMap<String, String>()
        map["type"] = type
        map["pageNum"] = page.toString()
        // type and pageNum are always sent. For example, page 2 becomes "2", while an empty source
        // is left out of the query map.
        if (source.isNotEmpty()) {
            map["source"] = source
        }
        return executeResponse(RetrofitClient.apiService.getGoodsList(map))
    }
}
