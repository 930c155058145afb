package com.privalio.qingteng.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.BaseResponse
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.model.UserLoginInfo
import com.privalio.qingteng.repository.BaseRepository
import com.privalio.qingteng.service.AppService
import com.privalio.qingteng.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * describe:第三方登录-ViewModel。把微信授权码或QQ授权结果换成账号登录(/user/login)，
 * 成功后交给登录服务保存。
 */
class LoginViewModel : BaseViewModel() {

    /**
     * Login has no repository of its own; the shared base gives the same error handling.
     */
    private val repository = BaseRepository()

    private val _uiState = MutableLiveData<LoginUiModel>()
    val uiState: MutableLiveData<LoginUiModel>
        get() = _uiState

    /**
     * 微信登录：code 为微信授权返回的 code
     */
    fun loginWechat(code: String) {
        login { RetrofitClient.apiService.loginWechat("WECHATCLIENT", code) }
    }

    /**
     * QQ登录：json 为QQ授权回调的原始结果，取其中的 access_token 与 openid
     */
    fun loginQQ(json: String) {
        // An unparsable result sends empty values and the server answers with a failure.
        val obj = try { JSONObject(json) } catch (e: Exception) { JSONObject() }
        val accessToken = obj.optString("access_token")
        val openId = obj.optString("openid")
        login { RetrofitClient.apiService.loginQQ("QQCLIENT", accessToken, openId) }
    }

    private fun login(request: suspend () -> BaseResponse<UserLoginInfo>) {
        viewModelScope.launch(Dispatchers.Main) {
            _uiState.value = LoginUiModel(true)
            val result = withContext(Dispatchers.IO) {
                repository.safeApiCall({ repository.executeResponse(request()) })
            }
            _uiState.value = LoginUiModel(false)
            when (result) {
                // loginresult stores the session, or reports a failure when ppu is empty.
                is ResultBean.Success -> AppService.loginService?.loginresult(result.data)
                is ResultBean.Empty -> mMsg.value = result.msg
                is ResultBean.Error -> mMsg.value = result.exception.message
            }
        }
    }

    data class LoginUiModel(val showProgress: Boolean)
}
