/*
 * Formatting helpers and the file-type table used when building document rows. Byte counts become
 * KB or MB text, and modification times become date-time strings. getFileTypes supplies the single
 * Word type whose extensions drive extension matching in the scanner.
 */
package com.privalio.qingteng.ui.filelist.cursors

import com.privalio.qingteng.R
import com.privalio.qingteng.ui.filelist.bean.FileType
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class CursorUtils {
    companion object{
        val MB = 1024.0 * 1024.0
        val KB = 1024.0

        /**
         * Divides by 1048576 or 1024 and formats with one decimal place, so 1536 gives "1.5KB" and
         * 1048576 gives "1.0MB"; sizes under 1024 bytes return an empty string.
         */
        fun getNetFileSizeDescription(size: Long): String {
            val bufferHandler = StringBuffer()
            val decimalFormat = DecimalFormat("###.0")
            if (size >= MB) {
                val megabytes = size.toDouble() / MB
                bufferHandler.append(decimalFormat.format(megabytes)).append("MB")
            } else if (size >= KB) {
                val kilobytes = size.toDouble() / KB
                bufferHandler.append(decimalFormat.format(kilobytes)).append("KB")
            }
            return bufferHandler.toString()
        }

        fun getFileDate(file: File):String{
            val date = Date(file.lastModified())
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return simpleDateFormat.format(date)
        }


        /**
         * These extensions carry no dot; the scanner prefixes each with "%." to build its LIKE
         * patterns.
         */
        val PDF = "pdf"
        val DOC = "doc"
        val DOCX = "docx"
        val DOT = "dot"
        val DOTX = "dotx"

        fun getFileTypes(): ArrayList<FileType> {
            val types = arrayListOf<FileType>()
            types.add(
                FileType(
                    DOC,
                    arrayOf("doc", "docx", "dot", "dotx"),
                    R.drawable.icon_file_word
                )
            )
            return types
        }
    }
}
