/*
 * Serializable message holding one public int index, set at construction.
 */
package com.privalio.qingteng.event;

import java.io.Serializable;

public class SwitchTabEvent implements Serializable {

    public int index;

    public SwitchTabEvent(int index) {
        this.index = index;
    }
}
