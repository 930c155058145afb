package com.privalio.qingteng.common

import com.privalio.qingteng.PaperApplication
import com.umeng.analytics.MobclickAgent

/**
 * Analytics events, sent through the Umeng agent. Null attribute values are sent as "".
 */
object UmLog {

    fun onEvent(eventId: String) {
        MobclickAgent.onEvent(PaperApplication.CONTEXT, eventId)
    }

    fun onEvent(eventId: String, attributes: Map<String, String?>) {
        MobclickAgent.onEvent(PaperApplication.CONTEXT, eventId, attributes.mapValues { it.value ?: "" })
    }
}
