/*
 * Downloads an update's APK, checks it against the MD5 the update info carries, and opens the
 * system installer on it. The companion methods need no instance, so the update popup can check
 * for an already verified file on disk. downloadUpdate and installUpdate run the download on IO
 * and return to Main to install or show a toast. A download reaches its final name only after its
 * MD5 has matched, and getDownloadedApk still hashes the file again before it is used.
 * mDownloading stops downloads from overlapping.
 */
package com.privalio.qingteng.update

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.privalio.qingteng.R
import com.privalio.qingteng.common.RegexUtils
import com.privalio.qingteng.model.UpdateInfoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Downloads a new version's APK (apkUrl), checks it against apkMD5 and hands it to the system
 * installer.
 */
class UpdateApkViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "UpdateApkViewModel"

        private const val APK_MIME_TYPE = "application/vnd.android.package-archive"

        /**
         * Where the APK of this update is kept.
         */
        fun getApkFile(context: Context, bean: UpdateInfoBean): File {
            // Uses the app-specific external downloads folder and falls back to an "update" folder
            // in the cache when external storage is unavailable.
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                ?: File(context.cacheDir, "update")
            // A null or empty filtered version gives "update_new.apk"; if filterErrorWords returns
            // "2.1.0", the file is "update_2.1.0.apk".
            val version = RegexUtils.filterErrorWords(bean.newVersion ?: "") ?: ""
            return File(dir, "update_${if (version.isEmpty()) "new" else version}.apk")
        }

        /**
         * The APK of this update if it is already downloaded and matches apkMD5, otherwise null.
         */
        fun getDownloadedApk(context: Context, bean: UpdateInfoBean): File? {
            val file = getApkFile(context, bean)
            // Reads and hashes the whole file on every call; a file that is missing or does not
            // match gives null.
            return if (file.isFile && isMd5Matched(file, bean.apkMD5)) file else null
        }

        private fun isMd5Matched(file: File, md5: String?): Boolean {
            // With no expected MD5, no file matches, so neither a file on disk nor a fresh
            // download is ever accepted.
            if (md5.isNullOrEmpty()) {
                return false
            }
            // The comparison trims the expected value and ignores case, so an upper-case MD5 from
            // the server matches the lower-case hex computed here.
            return md5.trim().equals(fileMd5(file), ignoreCase = true)
        }

        private fun fileMd5(file: File): String {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { input ->
                val buffer = ByteArray(8 * 1024)
                var len = input.read(buffer)
                while (len != -1) {
                    digest.update(buffer, 0, len)
                    len = input.read(buffer)
                }
            }
            // Each byte becomes two lower-case hex digits, so the 16 MD5 bytes give a 32-character
            // string; for example, byte 0x0a becomes "0a".
            return digest.digest().joinToString("") { String.format(Locale.ROOT, "%02x", it) }
        }
    }

    /**
     * Built on first use, with only a connect timeout set.
     */
    private val mClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /**
     * True while a download runs, so a second tap does not start another.
     */
    private var mDownloading = false

    /**
     * Downloads the APK; once it is complete and its MD5 matches, the installer opens.
     */
    fun downloadUpdate(bean: UpdateInfoBean) {
        val url = bean.apkUrl
        // A running download or a missing URL ends here without a toast.
        if (mDownloading || url.isNullOrEmpty()) {
            return
        }
        // Set before launching, on the calling thread, so a second tap already sees it.
        mDownloading = true
        val context: Context = getApplication<Application>()
        toast(R.string.update_downloading)
        viewModelScope.launch(Dispatchers.Main) {
            // The blocking download runs on IO, and the target path and expected MD5 both come
            // from the same bean.
            val apk = withContext(Dispatchers.IO) { download(url, getApkFile(context, bean), bean.apkMD5) }
            // Reset on Main once the download ends, whether it worked or not, before installing or
            // showing a toast.
            mDownloading = false
            if (apk != null) {
                startInstaller(apk)
            } else {
                toast(R.string.update_download_failed)
            }
        }
    }

    /**
     * Opens the installer on the downloaded APK; downloads it first when it is missing or does
     * not match apkMD5.
     */
    fun installUpdate(bean: UpdateInfoBean) {
        // The file is checked again even if the popup has just checked it, so a file changed in
        // between is downloaded again.
        val apk = getDownloadedApk(getApplication<Application>(), bean)
        if (apk != null) {
            startInstaller(apk)
        } else {
            downloadUpdate(bean)
        }
    }

    /**
     * Writes url to a part file, then moves it to target when its MD5 matches. Returns target, or
     * null on any failure.
     */
    private fun download(url: String, target: File, md5: String?): File? {
        // Writing to a ".part" file keeps an unfinished or unverified download away from the name
        // that getDownloadedApk checks.
        val part = File(target.path + ".part")
        try {
            target.parentFile?.mkdirs()
            val request = Request.Builder().url(url).build()
            // execute blocks until the reply arrives, and use closes the response even on the
            // early return.
            mClient.newCall(request).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    Log.w(TAG, "download failed: HTTP ${response.code()}")
                    return null
                }
                body.byteStream().use { input ->
                    part.outputStream().use { output -> input.copyTo(output) }
                }
            }
            // Checked after the streams are closed, so the hash covers every written byte.
            if (!isMd5Matched(part, md5)) {
                Log.w(TAG, "download failed: MD5 does not match")
                part.delete()
                return null
            }
            // The old file is removed first because File.renameTo is not guaranteed to replace an
            // existing file.
            if (target.exists()) {
                target.delete()
            }
            // A failed rename discards the verified part file and reports a failure.
            if (!part.renameTo(target)) {
                part.delete()
                return null
            }
            return target
        } catch (e: Exception) {
            Log.e(TAG, "download failed", e)
            part.delete()
            return null
        }
    }

    private fun startInstaller(apk: File) {
        val context: Context = getApplication<Application>()
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apk)
        } else {
            Uri.fromFile(apk)
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, APK_MIME_TYPE)
        // NEW_TASK is needed because the context is the application rather than an activity, and
        // the grant lets the installer read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "no installer", e)
            toast(R.string.update_install_failed)
        }
    }

    private fun toast(resId: Int) {
        Toast.makeText(getApplication<Application>(), resId, Toast.LENGTH_SHORT).show()
    }
}
