/*
 * Loads the person info from the API service. getPersonInfo passes requestPersonInfo into
 * safeApiCall, and requestPersonInfo turns the raw response into a ResultBean through
 * executeResponse.
 */
package com.privalio.qingteng.ui.account

import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.PersonInfo
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.repository.BaseRepository

class AccountRepository : BaseRepository(){
    suspend fun getPersonInfo(): ResultBean<PersonInfo> {
        return safeApiCall { requestPersonInfo() }
    }

    private suspend fun requestPersonInfo(): ResultBean<PersonInfo> {
        val response = RetrofitClient.apiService.getPersonInfo()
        return executeResponse(response)
    }
}
