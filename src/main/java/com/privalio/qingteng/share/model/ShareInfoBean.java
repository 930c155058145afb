package com.privalio.qingteng.share.model;

import java.io.Serializable;

/**
 * One share target with the content to share. Travels as an Intent extra (ShareBase's
 * broadcast), hence Serializable.
 */
public class ShareInfoBean implements Serializable {

    /** label of the share target in the picker */
    private String iconTitle;
    /** share title */
    private String title;
    /** link that is shared */
    private String url;
    /** summary text; ShareByFileDownload uses it as the saved file name */
    private String content;
    /** target name, one of ShareBase's PLATFORM_* / FILE_DOWNLOAD */
    private String shareto;
    /** thumbnail image URL */
    private String picUrl;
    /** local file that is shared or saved */
    private String filePath;
    /** "file" shares filePath as a file to WeChat; otherwise the link is shared */
    private String type;
    /** target-specific data; e-mail: "orderId###type" */
    private String extraInfo;

    public String getIconTitle() {
        return iconTitle;
    }

    public void setIconTitle(String iconTitle) {
        this.iconTitle = iconTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareto() {
        return shareto;
    }

    public void setShareto(String shareto) {
        this.shareto = shareto;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
