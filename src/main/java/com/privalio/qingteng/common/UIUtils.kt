package com.privalio.qingteng.common

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.privalio.qingteng.PaperApplication
import com.privalio.qingteng.model.UpdateInfoBean
import com.privalio.qingteng.update.UpdateApkViewModel
import com.privalio.qingteng.update.UpdateInfoPopup
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/** en
 * get dimension pixel size from resource
 * @param id resource id
 * @return pixel int size
 */
fun getDimensionPixelSize(id: Int): Int {
   return PaperApplication.CONTEXT.getResources().getDimensionPixelSize(id)
}

/** en
 * get string from resource
 * @param id string resource id
 * @return String result
 */
fun getStringK(id: Int): String {
   return PaperApplication.CONTEXT.getString(id)
}

/** en
 * get string from resource
 * @param id string resource id
 * @param formatArg format arguments
 * @return String result
 */
fun getStringK(id: Int, vararg formatArg: Any): String {
   return PaperApplication.CONTEXT.getString(id, *formatArg)
}

/** en
 * get color from resource
 * @param id color resource id
 * @return color int
 */
fun getColorK(id: Int): Int {
   return ContextCompat.getColor(PaperApplication.CONTEXT, id)
}

/** en
 * show toast by string id resource
 * @param resId id
 */
fun showToastK(resId: Int) {
   Toast.makeText(PaperApplication.CONTEXT, resId, Toast.LENGTH_SHORT).show()
}

/** en
 * show toast by string
 * @param message message to show
 */
fun showToastK(message: String) {
   Toast.makeText(PaperApplication.CONTEXT, message, Toast.LENGTH_SHORT).show()
}

/** en
 * 解析JSON， 可泛型
 * @param data JSON数据
 * @return 转换为对应泛型类对象返回
 */
inline fun <reified T> jsonToObject(data: String):T? {
   // This builds a new reflective Moshi on every call. A JSON null gives null, and malformed input
   // throws.
   val moshi = Moshi.Builder()
         .add(KotlinJsonAdapterFactory())
         .build()
   val adapter = moshi.adapter(T::class.java)
   return adapter.fromJson(data)
}

/** 读取Assets中指定文件的内容，要求内容为UTF-8格式
 * @param fileName 文件名称
 */
fun getAssetsFile(fileName : String) : String {
   // use closes the reader and the asset stream even if reading fails. A missing file throws
   // IOException.
   return PaperApplication.CONTEXT.assets.open(fileName).bufferedReader().use {
      it.readText()
   }
}

fun showUpdateDialog(activity: Activity, updateInfoBean: UpdateInfoBean) {
   try {
      val updateApkViewModel = UpdateApkViewModel(activity.application)
      val popup = UpdateInfoPopup(activity, object : UpdateInfoPopup.UpdatePopupCallback {
         override fun onNeedDownloadUpdate(bean: UpdateInfoBean) {
            updateApkViewModel.downloadUpdate(bean)
         }

         override fun onNeedInstallUpdate(bean: UpdateInfoBean) {
            updateApkViewModel.installUpdate(bean)
         }

      })
      // No dialog appears unless both the download URL and the MD5 are non-empty. Otherwise this
      // returns silently, after the view model and popup are already built.
      if (TextUtils.isEmpty(updateInfoBean.apkUrl) || TextUtils.isEmpty(updateInfoBean.apkMD5))
         return
      //show update dialog
      popup.setUpdateInfo(updateInfoBean)
      // The new info is applied before this check, so a popup that is already visible shows the
      // update, but show() is not called twice.
      if (popup.isShowing)
         return
      // false: can not cancel by outside touch, true: can cancel by outside touch
      popup.setCanceledOnTouchOutside(false)
      // 显示气泡框
      popup.show()
   } catch (e: java.lang.Exception) {
      // Any failure while building or showing the dialog is logged under the "update" tag and
      // never reaches the caller.
      Log.e("update", e.message, e)
   }
}
