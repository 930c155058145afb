package com.privalio.qingteng.common

import com.privalio.qingteng.PaperApplication
import com.privalio.qingteng.util.DeviceInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * The headers HeaderInterceptor adds to every API request: device values and, while logged in,
 * the login token (PPU, and Cookie "PPU=<ppu>").
 */
object ParamUtils {

    /**
     * The token LoginService stores after a login.
     */
    private var mUserPPu by Preference("user_ppu", "")

    private val mParams = ConcurrentHashMap<String, String>()

    @Volatile
    private var mInitialized = false

    /**
     * A copy of the current headers; built from the stored login on first use.
     */
    fun getParams(): Map<String, String> {
        if (!mInitialized) {
            setParams()
        }
        return HashMap(mParams)
    }

    /**
     * Rebuilds the headers from the device and the stored login; called after a login.
     */
    @Synchronized
    fun setParams() {
        val context = PaperApplication.CONTEXT
        mParams["os"] = "android"
        DeviceInfo.getImei(context)?.let { mParams["imei"] = it }
        DeviceInfo.getAppVersion(context)?.let { mParams["appv"] = it }
        DeviceInfo.getOsVersion()?.let { mParams["osv"] = it }
        DeviceInfo.getModel()?.let { mParams["model"] = it }
        mParams["pua"] = "ppaper"
        DeviceInfo.getChannel(context)?.let { mParams["channel"] = it }
        val ppu = mUserPPu
        if (ppu.isNotEmpty()) {
            mParams["PPU"] = ppu
            mParams["Cookie"] = "PPU=$ppu"
        } else {
            mParams.remove("PPU")
            mParams.remove("Cookie")
        }
        mInitialized = true
    }

    /**
     * Drops the login headers; called on logout.
     */
    @Synchronized
    fun clearParams() {
        mParams.remove("PPU")
        mParams.remove("Cookie")
    }
}
