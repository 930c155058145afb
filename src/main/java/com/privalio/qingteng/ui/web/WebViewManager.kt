package com.privalio.qingteng.ui.web

import android.webkit.CookieManager
import com.privalio.qingteng.common.Preference

/**
 * Keeps the web views' cookies in step with the login: after a login the API host gets the
 * cookie "PPU=<ppu>" the app's requests carry; on logout the cookies are removed.
 */
object WebViewManager {

    private const val API_HOST_URL = "https://api.service.example"

    /**
     * The token LoginService stores after a login.
     */
    private var mUserPPu by Preference("user_ppu", "")

    fun syncCookie() {
        val ppu = mUserPPu
        if (ppu.isEmpty()) {
            return
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(API_HOST_URL, "PPU=$ppu; path=/")
        cookieManager.flush()
    }

    fun removeCookie() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
    }
}
