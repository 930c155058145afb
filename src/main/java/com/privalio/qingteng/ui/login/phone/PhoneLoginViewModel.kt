/*
 * Drives the phone-number login screen. changePhone and changeValidCode store what was typed and
 * recompute which buttons are enabled. submitValidCode asks the server for a code and, on success,
 * starts a countdown job. login sends the number and code and hands a successful result to the
 * login service. The countdown job is shared state: while it is active, typing never enables the
 * send-code button and a new send returns at once. Requests run on IO through safeApiCall, and
 * results are posted on Main, framed by LOADING and COMPLETE.
 */
package com.privalio.qingteng.ui.login.phone

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privalio.qingteng.SimpleLoadStatus
import com.privalio.qingteng.api.RetrofitClient
import com.privalio.qingteng.model.ResultBean
import com.privalio.qingteng.repository.BaseRepository
import com.privalio.qingteng.service.AppService
import com.privalio.qingteng.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * describe:手机号登录-ViewModel。校验手机号与验证码，发送验证码(/user/sendcode)后倒计时60秒，
 * 登录(/user/login type=MOBILE)成功后交给登录服务保存。
 */
class PhoneLoginViewModel : BaseViewModel() {

    companion object {
        /** 验证码倒计时秒数 */
        private const val COUNT_DOWN_SECONDS = 60L

        /**
         * The number must be exactly 11 digits, start with 1 and have 3 to 9 as its second digit;
         * for example "13000000000" matches, while "12000000000" and "1300000000" do not.
         */
        private val PHONE_REGEX = Regex("^1[3-9]\\d{9}$")
    }

    /**
     * Login has no repository of its own; the shared base gives the same error handling.
     */
    private val repository = BaseRepository()

    val mEnableGetValidCode = MutableLiveData<Boolean>()
    val mEnableLogin = MutableLiveData<Boolean>()
    /** 剩余秒数，0 表示倒计时结束 */
    val mCount = MutableLiveData<Long>()
    /** 验证码已发送 */
    val mHasSumit = MutableLiveData<Boolean>()
    val mSimpleLoadStatus = MutableLiveData<SimpleLoadStatus>()

    private var mPhone = ""
    private var mValidCode = ""
    private var mCountJob: Job? = null

    private fun isValidPhone(): Boolean = PHONE_REGEX.matches(mPhone)

    /**
     * A job that was never started (null) and one that has finished both count as not counting.
     */
    private fun isCounting(): Boolean = mCountJob?.isActive == true

    fun changePhone(phone: String) {
        mPhone = phone
        // While the countdown runs the button stays disabled whatever is typed.
        if (!isCounting()) {
            mEnableGetValidCode.value = isValidPhone()
        }
        // Login is enabled only with a valid number and a non-empty code, and the check runs again
        // whenever either field changes.
        mEnableLogin.value = isValidPhone() && mValidCode.isNotEmpty()
    }

    fun changeValidCode(code: String) {
        mValidCode = code
        mEnableLogin.value = isValidPhone() && mValidCode.isNotEmpty()
    }

    /**
     * 发送验证码，服务端接受后才开始倒计时
     */
    fun submitValidCode() {
        if (!isValidPhone() || isCounting()) return
        // The number is copied before launching, so an edit made during the request does not
        // change what is sent.
        val phone = mPhone
        viewModelScope.launch(Dispatchers.Main) {
            mSimpleLoadStatus.value = SimpleLoadStatus.LOADING
            val result = withContext(Dispatchers.IO) {
                repository.safeApiCall({
                    // The reply body is ignored; a non-2xx status throws and becomes an Error.
                    RetrofitClient.apiService.getValidCode(phone)
                    ResultBean.Success(Unit, null)
                })
            }
            // COMPLETE also closes the loading dialog after a failure.
            mSimpleLoadStatus.value = SimpleLoadStatus.COMPLETE
            // On an error the countdown is not started, so the user can ask for a code again right
            // away.
            if (result is ResultBean.Error) {
                mMsg.value = result.exception.message
            } else {
                mHasSumit.value = true
                startCountDown()
            }
        }
    }

    private fun startCountDown() {
        // Keeping the job makes isCounting true while it runs, which blocks new sends and stops
        // changePhone from re-enabling the button.
        mCountJob = viewModelScope.launch(Dispatchers.Main) {
            mEnableGetValidCode.value = false
            // Posts 60, 59, … 1 one second apart, then 0 after the loop, so observers see 61
            // values over about 60 seconds.
            for (left in COUNT_DOWN_SECONDS downTo 1) {
                mCount.value = left
                delay(1000)
            }
            mCount.value = 0L
            // The button comes back only for the number now typed in.
            mEnableGetValidCode.value = isValidPhone()
        }
    }

    fun login() {
        // Repeats the enable rule, so a call with invalid input does nothing and shows no message.
        if (!isValidPhone() || mValidCode.isEmpty()) return
        val phone = mPhone
        val code = mValidCode
        viewModelScope.launch(Dispatchers.Main) {
            mSimpleLoadStatus.value = SimpleLoadStatus.LOADING
            val result = withContext(Dispatchers.IO) {
                repository.safeApiCall({
                    repository.executeResponse(RetrofitClient.apiService.loginPhone("MOBILE", phone, code))
                })
            }
            mSimpleLoadStatus.value = SimpleLoadStatus.COMPLETE
            when (result) {
                // loginresult stores the session, or reports a failure when ppu is empty.
                is ResultBean.Success -> AppService.loginService?.loginresult(result.data)
                is ResultBean.Empty -> mMsg.value = result.msg
                is ResultBean.Error -> mMsg.value = result.exception.message
            }
        }
    }
}
