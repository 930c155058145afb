/*
 * Broadcast actions and extra keys shared across the share classes. ShareBase sends
 * ACTION_SHARE_REQUEST_SEND with the bean under BROADCAST_KEY_SHARE_BEAN.
 */
package com.privalio.qingteng.share;

public class ShareConstants {
    /**
     * The value is spelled differently from the name, so receivers should use the constant rather
     * than retype the text.
     */
    public static final String BROADCAST_KEY_SHARE_BEAN = "BORADCAST_KEY_SHARE_BEAN";
    public static final String ACTION_SHARE_REQUEST_SEND = "ACTION_SHARE_REQUEST_SEND";
    public static final String ACTION_GLOABL_SHARE_SUCCESS = "ACTION_GLOABL_SHARE_SUCCESS";
    public static final String ACTION_WX_SHARE_RESULT_SUCCESS = "ACTION_WX_SHARE_RESULT_SUCCESS";
    public static final String ACTION_WX_SHARE_RESULT_CANCEL = "ACTION_WX_SHARE_RESULT_CANCEL";
    public static final String ACTION_WX_SHARE_RESULT_ERROR = "ACTION_WX_SHARE_RESULT_ERROR";
}
