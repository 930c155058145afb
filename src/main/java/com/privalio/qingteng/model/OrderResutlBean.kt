package com.privalio.qingteng.model

/**
 * The answer of /pay/success; the app reads none of its fields, only whether the call succeeded.
 */
class OrderResutlBean
