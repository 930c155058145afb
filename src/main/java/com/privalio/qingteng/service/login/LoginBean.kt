package com.privalio.qingteng.service.login

/**
 * Result of a login step. Fields that a step does not set stay null, so a logout posts an all-null
 * bean.
 */
class LoginBean{
    var code : Int? = null // 1 wx 2 qq
    var resultData : String? = null // wx auth code or qq response
    var isLogin : Boolean? = null // true 成功
}
