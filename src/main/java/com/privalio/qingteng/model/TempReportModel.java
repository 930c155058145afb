package com.privalio.qingteng.model;

import java.io.Serializable;

public class TempReportModel implements Serializable {
    public String title;            //报告标题
    public int state;               //"报告状态 -1 检测失败 0维普检测中 1维普检测中 2检测完成 3智能报告检测中 4智能报告生成失败 5,报告已生成，已加密 6查询中返回的报告状态，0未查询 1等待主动查询 2加密文件IP限制，请前往小程序中查询";
    public String pdfurl;           //pdf地址
    public String zipurl;           //"压缩包地址";
}
