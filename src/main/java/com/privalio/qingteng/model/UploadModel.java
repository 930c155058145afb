package com.privalio.qingteng.model;

import java.io.Serializable;

public class UploadModel implements Serializable {
    public String content;//内容 用于检测论文更换
    public String title;//标题
    public String orderId;//订单id
    public String contentType;//内容类型 0:任务类型 pdf   1:任务类型 word
    public String fileId;// 文件id
    public String id;//转化前id
    public String originLink;//检测链接
    public String wordCount;//字符串
    public String author;//作者
}
