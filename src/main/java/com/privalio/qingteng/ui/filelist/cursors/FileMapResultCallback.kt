/*
 * Receives the document list produced by a file scan.
 */
package com.privalio.qingteng.ui.filelist.cursors

import com.privalio.qingteng.ui.filelist.bean.Document

interface FileMapResultCallback {
     fun onResultCallback(files:List<Document>)
}
