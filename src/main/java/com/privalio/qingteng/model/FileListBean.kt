/*
 * Java-serializable entry holding a title, an Int icon and a source string.
 */
package com.privalio.qingteng.model

import java.io.Serializable

class FileListBean(val title: String, val icon: Int, val source: String) : Serializable
