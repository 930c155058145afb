/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.message.GTTransmitMessage): a pass-through
 * message, the task it belongs to and its raw payload bytes. Serializable, so it can travel in an
 * Intent extra to a GTIntentService.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTTransmitMessage implements Serializable {

    private String taskId;
    private byte[] payload;

    public GTTransmitMessage() {
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
