package com.privalio.qingteng.jump

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.launcher.ARouter
import com.privalio.qingteng.Constant
import com.privalio.qingteng.PaperApplication
import com.privalio.qingteng.service.AppService

/**
 * Opens the screen a link names. Links come from the server (list items, pushes) and from the app
 * itself:
 * - `qpaper://jump/<path>?k=v`, `ppaper:///jump/<path>?k=v` and plain `/jump/<path>?k=v` open the
 *   route /jump/<path>, with each query parameter as a String extra;
 * - `http://` and `https://` links open the web screen (/jump/h5) on that page.
 * A link with `login=1` (or `isLogin=1`) needs a logged-in user: while logged out it opens the
 * login screen instead, which goes on to the link's route (PATH_ACTIVITY_KEY) once logged in.
 */
object JumpManager {

    private const val TAG = "JumpManager"

    private const val JUMP_PREFIX = "/jump/"

    /**
     * The extras the web screen reads its page and title from.
     */
    private const val WEB_URL = "URL"

    private const val WEB_TITLE = "TITLE"

    fun jump(link: String?) {
        jump(link, null, null, null, 0)
    }

    /**
     * Like jump(link), started from activity, with the extras of bundle (the link's query
     * parameters win over them), and the data URI and intent flags given.
     */
    fun jump(link: String?, activity: Activity?, bundle: Bundle?, data: Uri?, flags: Int) {
        if (link.isNullOrBlank()) {
            return
        }
        val target = link.trim()
        val extras = Bundle()
        bundle?.let { extras.putAll(it) }
        val path: String
        if (target.startsWith("http://", true) || target.startsWith("https://", true)) {
            path = Constant.PATH_WEB
            extras.putString(WEB_URL, target)
        } else {
            val uri = Uri.parse(target)
            path = routePath(uri) ?: run {
                Log.w(TAG, "no route for link $link")
                return
            }
            try {
                for (name in uri.queryParameterNames) {
                    extras.putString(name, uri.getQueryParameter(name))
                }
            } catch (e: UnsupportedOperationException) {
                // an opaque URI has no query parameters
            }
            if (path == Constant.PATH_WEB) {
                extras.getString("url")?.let { if (!extras.containsKey(WEB_URL)) extras.putString(WEB_URL, it) }
                extras.getString("title")?.let { if (!extras.containsKey(WEB_TITLE)) extras.putString(WEB_TITLE, it) }
            }
        }
        if (needLogin(extras) && AppService.loginService?.isLogin() != true) {
            extras.putString(Constant.PATH_ACTIVITY_KEY, path)
            navigate(Constant.PATH_LOGIN, extras, activity, data, flags)
        } else {
            navigate(path, extras, activity, data, flags)
        }
    }

    /**
     * The /jump/... route a link names, or null when it names none.
     */
    private fun routePath(uri: Uri): String? {
        val path = if (uri.scheme.isNullOrEmpty()) {
            uri.path
        } else {
            val host = uri.host
            if (host.isNullOrEmpty()) uri.path else "/" + host + (uri.path ?: "")
        }
        if (path == null || !path.startsWith(JUMP_PREFIX) || path.length <= JUMP_PREFIX.length) {
            return null
        }
        return path.trimEnd('/')
    }

    private fun needLogin(extras: Bundle): Boolean {
        return extras.getString(Constant.PATH_NEED_LOGIN_KEY) == "1" || extras.getString("isLogin") == "1"
    }

    private fun navigate(path: String, extras: Bundle, activity: Activity?, data: Uri?, flags: Int) {
        val postcard = ARouter.getInstance().build(path).with(extras)
        if (flags != 0) {
            postcard.withFlags(flags)
        }
        // Without an activity the screen starts from the app, in a new task.
        val context: Context = activity ?: PaperApplication.CONTEXT
        if (data == null) {
            postcard.navigation(context)
            return
        }
        // ARouter's own intents carry no data URI, so the route is looked up here and the screen
        // started with the data, which keeps any read grant in flags for it.
        try {
            LogisticsCenter.completion(postcard)
        } catch (e: Exception) {
            Log.w(TAG, "no route $path", e)
            return
        }
        if (postcard.type != RouteType.ACTIVITY) {
            postcard.navigation(context)
            return
        }
        val intent = Intent(context, postcard.destination)
        intent.putExtras(extras)
        intent.data = data
        intent.flags = flags
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
