/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk.message.GTNotificationMessage): a notification
 * message, the task it belongs to and its text. Serializable, so it can travel in an Intent extra
 * to a GTIntentService.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTNotificationMessage implements Serializable {

    private String taskId;
    private String content;

    public GTNotificationMessage() {
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
