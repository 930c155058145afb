/*
 * Serializable message pairing an UploadModel with a FileModel; both public fields are stored
 * exactly as passed, null included, and stay writable afterwards.
 */
package com.privalio.qingteng.event;

import com.privalio.qingteng.model.FileModel;
import com.privalio.qingteng.model.UploadModel;

import java.io.Serializable;

public class UploadSucceedEvent implements Serializable {

    public UploadSucceedEvent(UploadModel uploadModel, FileModel fileModel) {
        this.uploadModel = uploadModel;
        this.fileModel = fileModel;
    }

    public UploadModel uploadModel;

    public FileModel fileModel;
}
