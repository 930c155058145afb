/*
 * Serializable message with one public code string; it is null until assigned, since there is no
 * constructor.
 */
package com.privalio.qingteng.event;

import java.io.Serializable;

public class WxLoginEvent implements Serializable {

    public String code;
}
