/*
 * Envelope that every ApiClient reply body is parsed into; data stays a JSON string and is parsed
 * later.
 */
package com.privalio.qingteng.net;

import java.io.Serializable;

public class DataResult implements Serializable {

    /**
     * The only success code.
     */
    public static final int SUC_CODE = 10000;
    public static final int LOGIN_OVERDUE_CODE = -2;

    public int code;
    public String msg;
    public String data;
}
