package com.privalio.qingteng.ui.filelist.bean

import androidx.annotation.DrawableRes

/**
 * A kind of file the picker lists: its name, the extensions (no dot) a path may end with, and the
 * icon its rows show.
 */
class FileType(val title: String, val extensions: Array<String>, @DrawableRes val drawable: Int)
