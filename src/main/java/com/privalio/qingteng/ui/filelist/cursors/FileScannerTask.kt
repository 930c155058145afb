/*
 * Finds Word documents (doc, docx, dot, dotx) on external storage by querying MediaStore's files
 * table with LIKE filters on the file path, then turns each row into a Document once the file is
 * confirmed to exist on disk. A type string, compared against string resources, picks the folders
 * to search. getPath gives folder prefixes for getFileListData, and getLikePath gives one LIKE
 * pattern for getFileListDataAndQQ. getFileListDataAndQQ also lists the QQ_PATH folders directly
 * on disk and merges those results in. scanFile asks the media scanner to index paths.
 */
package com.privalio.qingteng.ui.filelist.cursors

import android.content.ContentResolver
import android.database.Cursor
import android.media.MediaScannerConnection
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import com.privalio.qingteng.PaperApplication
import com.privalio.qingteng.R
import com.privalio.qingteng.common.getStringK
import com.privalio.qingteng.ui.filelist.bean.Document
import com.privalio.qingteng.ui.filelist.bean.FileType
import java.io.File

class FileScannerTask {
    private val TAG = this.javaClass.simpleName
    /**
     * These are the columns read back by getDocumentFromCursor; a column missing here would make
     * getColumnIndexOrThrow throw.
     */
    private val DOC_PROJECTION = arrayOf(
        MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE,
        MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.TITLE
    )

    companion object {
        const val WX_PATH = "/Tencent/MicroMsg/Download"
        const val QQ_PATH = "/Tencent/QQfile_recv"
        const val QQ_825_PATH = "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"
        const val DOCUMENTS_PATH = "/Documents"
        const val DOWNLOAD_PATH = "/Download"

        // Builds a single LIKE pattern. The all, doc and download choices anchor at the external
        // storage root, for example root + "/Download%", while the WX_PATH and QQ_PATH choices
        // match the folder anywhere in the path. An unrecognised type falls back to the whole
        // storage root.
        private fun getLikePath(type: String):String{
            return if (type == getStringK(R.string.file_select_path_all)) {
                Environment.getExternalStorageDirectory().absolutePath+"%"
            } else if (type == getStringK(R.string.file_select_path_wx)) {
                "%${WX_PATH}%"
            } else if (type == getStringK(R.string.file_select_path_qq)) {
                "%${QQ_PATH}%"
            } else if (type == getStringK(R.string.file_select_path_doc)) {
                Environment.getExternalStorageDirectory().absolutePath+"${DOCUMENTS_PATH}%"
            } else if (type == getStringK(R.string.file_select_path_download)) {
                Environment.getExternalStorageDirectory().absolutePath+"${DOWNLOAD_PATH}%"
            } else {
                Environment.getExternalStorageDirectory().absolutePath+"%"
            }
        }
        // Returns plain folder prefixes without wildcards, and getFileListData appends the "%".
        // The QQ choice yields two folders, QQ_PATH and QQ_825_PATH, and an unrecognised type
        // yields the WX_PATH and QQ_PATH folders rather than the whole root.
        fun getPath(type: String):Array<String>{
            val root = Environment.getExternalStorageDirectory().absolutePath
            return if (type == getStringK(R.string.file_select_path_all)) {
                arrayOf(root)
            } else if (type == getStringK(R.string.file_select_path_wx)) {
                arrayOf("$root${WX_PATH}")
            } else if (type == getStringK(R.string.file_select_path_qq)) {
                arrayOf("$root$QQ_PATH", "$root$QQ_825_PATH")
            } else if (type == getStringK(R.string.file_select_path_doc)) {
                arrayOf("$root${DOCUMENTS_PATH}")
            } else if (type == getStringK(R.string.file_select_path_download)) {
                arrayOf("$root${DOWNLOAD_PATH}")
            }
            else {
                arrayOf(
                    "$root${WX_PATH}",
                    "$root$QQ_PATH"
                )
            }
        }
        // Asks the platform media scanner to index the given paths and passes two Word MIME types.
        // The callback fires as each path completes, after which a MediaStore query can see the
        // newly indexed files.
        fun scanFile(
            path: Array<String>,
            callback: MediaScannerConnection.OnScanCompletedListener
        ) {
            MediaScannerConnection.scanFile(
                PaperApplication.CONTEXT, path,
                arrayOf(
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                ), callback
            )
        }
    }

    /**
     * 通过contentResolver查询
     */
    fun getFileListData(type:String,contentResolver: ContentResolver?): List<Document> {
       // Stays empty when the resolver is null or the query returns no cursor.
       var documents:List<Document> = arrayListOf()
        val paths = getPath(type)
        val selectionBuilder = StringBuilder()
        // Holds one prefix argument per folder plus the four extension patterns. For example, the
        // QQ choice gives two folders, so six arguments and the selection "( _data like ? or _data
        // like ? ) and ( four extension likes )".
        val selectionArgs = arrayOfNulls<String>(paths.size+4)
        for ((index,value) in paths.withIndex()) {
            selectionArgs[index] = value + "%"
            selectionBuilder.append(
                if (index == 0)
                    "( " + MediaStore.Files.FileColumns.DATA + " like ?  "
                else
                    " or  " + MediaStore.Files.FileColumns.DATA + " like ?  "
            )
        }
        selectionBuilder.append(
            " ) and ("
                    + MediaStore.Files.FileColumns.DATA + " like ? or "
                    + MediaStore.Files.FileColumns.DATA + " like ? or "
                    + MediaStore.Files.FileColumns.DATA + " like ? or "
                    + MediaStore.Files.FileColumns.DATA + " like ? )"
        )
        // The extension patterns fill the slots right after the folder prefixes, at indexes
        // paths.size through paths.size+3, which matches the order of placeholders in the
        // selection.
        selectionArgs[paths.size-1+1] = "%." + CursorUtils.DOC
        selectionArgs[paths.size-1+2] = "%." + CursorUtils.DOCX
        selectionArgs[paths.size-1+3] = "%." + CursorUtils.DOT
        selectionArgs[paths.size-1+4] = "%." + CursorUtils.DOTX

        // Rows come newest first by DATE_MODIFIED, and that order carries into the returned list.
        val cursor = contentResolver?.query(
            MediaStore.Files.getContentUri("external"),
            DOC_PROJECTION,
            selectionBuilder.toString(),
            selectionArgs,
            MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
        )
        cursor?.let {
            documents =  getDocumentFromCursor(cursor)
            cursor.close()
        }
        return documents
    }
    /**
     * 通过contentResolver查询
     */
    fun getFileListDataAndQQ(type:String,contentResolver: ContentResolver?): List<Document> {
       var documents:List<Document> = arrayListOf()
        // This method uses a single pattern, so the QQ choice here matches only QQ_PATH and not
        // QQ_825_PATH; the disk listing below covers both folders.
        val path = getLikePath(type)
        val selection = (MediaStore.Files.FileColumns.DATA + " like ? and ("
                + MediaStore.Files.FileColumns.DATA + " like ? or "
                + MediaStore.Files.FileColumns.DATA + " like ? or "
                + MediaStore.Files.FileColumns.DATA + " like ? or "
                + MediaStore.Files.FileColumns.DATA + " like ? )")
        val selectionArgs = arrayOf(
            path,
            "%." + CursorUtils.DOC, "%." + CursorUtils.DOCX,
            "%." + CursorUtils.DOT, "%." + CursorUtils.DOTX
        )

        val cursor = contentResolver?.query(
            MediaStore.Files.getContentUri("external"),
            DOC_PROJECTION,
            selection,
            selectionArgs,
            MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
        )
        // An error while reading rows is logged and leaves documents empty, and the cursor is
        // closed in either case.
        cursor?.let {
            try {
                documents =  getDocumentFromCursor(cursor)
            }catch (e:Exception){
                Log.d(TAG,e.message,e)
            }finally {
               cursor.close()
}
         }
        // QQ folder files are appended after the MediaStore rows, so the whole list is no longer
        // ordered by date. A file that both list keeps its MediaStore row.
        documents += getDocumentFromQQ(type)
        return documents.distinctBy { it.path }
    }
    /**
     * 从游标获取document
     */
    private fun getDocumentFromCursor(data: Cursor): ArrayList<Document> {
        // Walks every row and skips rows with a null path, an extension outside getFileTypes, a
        // directory, or a file no longer on disk.
        val docs = ArrayList<Document>()
        while (data.moveToNext()) {
            val id = data.getInt(
                data.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID))
            val filePath = data.getString(
                data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
            val title = data.getString(
                data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE))
            filePath?.let {
                // The path's ending decides the type: the Word type lists bare extensions, so any
                // path ending in "doc", "docx", "dot" or "dotx" matches.
                val fileType = getFileType(CursorUtils.getFileTypes(), filePath)
                val file = File(filePath)
                val isDocument = fileType!=null && !file.isDirectory && file.exists()
                if (isDocument) {
                    val document = Document(id, title, filePath)
                    // The date shown comes from the file on disk, not from the DATE_MODIFIED
                    // column, while the size comes from the SIZE column.
                    document.createTime = CursorUtils.getFileDate(file)
                    document.fileType = fileType
                    val mimeType = data.getString(
                        data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
                    )
                    if (mimeType == null || TextUtils.isEmpty(mimeType)) {
                        document.mimeType =""
                    } else {
                        document.mimeType = mimeType
                    }
                    val size = data.getLong(
                        data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
                    )
                    document.size = CursorUtils.getNetFileSizeDescription(size)
                    // Skips a row equal, by Document's equals, to one already collected.
                    if (!docs.contains(document))
                        docs.add(document)
                }
            }
        }
        return docs
    }

    /**
     * 获取qq数据
     */
    private fun getDocumentFromQQ(type:String): ArrayList<Document> {
        val docs = arrayListOf<Document>()
        // Only the QQ and all choices read the folders directly; every other choice returns an
        // empty list.
        if(type != getStringK(R.string.file_select_path_qq) && type != getStringK(R.string.file_select_path_all)){
            return docs
        }
        getPath(getStringK(R.string.file_select_path_qq)).forEach {
            // Only the direct children of each folder are examined; subfolders are not descended
            // into.
            val fileDir = File(it)
            if (fileDir.isDirectory) {
                // listFiles() returns null when the directory can't be read
                val childFiles = fileDir.listFiles() ?: return@forEach
                for (file in childFiles) {
                    val absolutePath = file.path
                    val fileType = getFileType(CursorUtils.getFileTypes(), absolutePath)
                    val isDocument = fileType!=null && !file.isDirectory && file.exists()
                    if (isDocument) {
                        // With no MediaStore id available, the File's hashCode serves as the id,
                        // and the size comes from file.length().
                        val document = Document(file.hashCode(), file.name, absolutePath)
                        document.createTime = CursorUtils.getFileDate(file)
                        document.fileType = fileType
                        document.mimeType = ""
                        document.size = CursorUtils.getNetFileSizeDescription(file.length())
                        if(!docs.contains(document))
                        docs.add(document)
                    }
                }
            }
        }
        
         
        return docs
    }

    /**
     * Returns the first type, in list order, with an extension the path ends with, or null if none
     * matches; the comparison is case-sensitive.
     */
    private fun getFileType(types:ArrayList<FileType>,path: String): FileType? {
        for (i in 0 until types.size) {
            val exts = types[i].extensions
            for (ext in exts) {
                if (path.endsWith(ext)) {
                    return types[i]
                }
            }
        }
        return null
    }
}
