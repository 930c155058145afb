package com.privalio.qingteng

const val WX_APP_ID = "YOUR_WX_APP_ID"
const val QQ_APP_ID = "YOUR_QQ_APP_ID"
/**
 * Top-level, unlike Constant, so it is referenced without a class prefix.
 */
const val REQUEST_SUCCESS = 10000
