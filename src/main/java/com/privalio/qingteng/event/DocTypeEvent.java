/*
 * Serializable message holding one public int type, set at construction.
 */
package com.privalio.qingteng.event;

import java.io.Serializable;

public class DocTypeEvent implements Serializable {

    public int type;

    public DocTypeEvent(int type) {
        this.type = type;
    }
}
