/*
 * Subclasses the push SDK's PushService without adding any behaviour.
 */
package com.privalio.qingteng.ui.service

import com.igexin.sdk.PushService

class PaperPushService : PushService() {
}
