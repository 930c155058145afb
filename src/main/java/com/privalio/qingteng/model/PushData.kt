package com.privalio.qingteng.model

/**
 * A push message's payload (JSON, read with Gson). type 1 carries a link in data; a push with an
 * empty msg is dropped.
 */
class PushData {
    var title: String? = null
    var data: String? = null
    var msg: String = ""
    var type: Int = 0
}
