package com.privalio.qingteng.ui.filelist.bean;

import android.text.TextUtils;

/**
 * A file found for the picker. Two documents are equal when they have the same path.
 *
 * Written in Java: the scanner assigns the FileType it looked up (a nullable value it has checked)
 * and the row reads it back without a null check.
 */
public class Document {

    private int id;
    private String title;
    private String path;
    private String createTime = "";
    private String mimeType = "";
    private String size = "";
    private FileType fileType;

    public Document(int id, String title, String path) {
        this.id = id;
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Document)) {
            return false;
        }
        return TextUtils.equals(path, ((Document) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
