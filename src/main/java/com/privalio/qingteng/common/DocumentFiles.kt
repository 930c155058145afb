package com.privalio.qingteng.common

import android.os.Environment
import com.privalio.qingteng.Constant
import com.privalio.qingteng.PaperApplication
import java.io.File
import java.util.Locale

/**
 * The document types the report preview handles, with their leading dot.
 */
private val DOCUMENT_TYPES = listOf(
    Constant.DOCUMENT_TYPE_DOCX,
    Constant.DOCUMENT_TYPE_DOC,
    Constant.DOCUMENT_TYPE_TXT,
    Constant.DOCUMENT_TYPE_PDF,
    Constant.DOCUMENT_TYPE_ZIP
)

/**
 * The document type of a URL or file path, as its suffix with the dot (".pdf", ".docx", ...);
 * the query and fragment of a URL are ignored. Null when the name ends in no known type.
 */
fun String.getDocumentType(): String? {
    val name = substringBefore('#').substringBefore('?').substringAfterLast('/')
    val dot = name.lastIndexOf('.')
    if (dot < 0) {
        return null
    }
    val suffix = name.substring(dot).lowercase(Locale.ROOT)
    return if (DOCUMENT_TYPES.contains(suffix)) suffix else null
}

/**
 * Where a downloaded document named by this string is kept: the app's download folder, the name
 * (without characters a file name may not hold) and suffix.
 */
fun String.getDownloadFilePath(suffix: String): String {
    val context = PaperApplication.CONTEXT
    val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        ?: File(context.filesDir, Environment.DIRECTORY_DOWNLOADS)
    var name = RegexUtils.filterErrorWords(this) ?: ""
    if (name.isEmpty()) {
        name = System.currentTimeMillis().toString()
    }
    return File(dir, name + suffix).absolutePath
}

/**
 * Makes an empty file at path for a download to be written into, creating its folder and
 * replacing any file already there.
 */
fun createTempDownloadFile(path: String): File {
    val file = File(path)
    file.parentFile?.mkdirs()
    if (file.exists()) {
        file.delete()
    }
    file.createNewFile()
    return file
}
