/*
 * Stand-in for OkGo 3.x (com.lzy.okgo.model.Progress): a snapshot of an upload or download. totalSize
 * is -1 when the server did not say how long the body is; fraction is then 0 until the end.
 */
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {

    /** Bytes moved so far. */
    public long currentSize;
    /** Bytes in total, or -1 when unknown. */
    public long totalSize;
    /** currentSize / totalSize, from 0 to 1. */
    public float fraction;

    public Progress() {
    }

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.fraction = totalSize > 0 ? (float) currentSize / totalSize : 0f;
    }
}
