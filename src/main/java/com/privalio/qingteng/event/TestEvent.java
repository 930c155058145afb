/*
 * Serializable message with a msg string fixed at construction and exposed read-only; both base
 * classes subscribe to it on the main thread.
 */
package com.privalio.qingteng.event;

import java.io.Serializable;

public class TestEvent implements Serializable {

    private String msg;

    public TestEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
