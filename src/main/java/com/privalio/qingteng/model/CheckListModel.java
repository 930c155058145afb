package com.privalio.qingteng.model;

import java.io.Serializable;
import java.util.List;

public class CheckListModel implements Serializable {
    public List<CheckList> listData;
    public boolean lastPage;

    public static class CheckList implements Serializable {
        public String title;//任务名称
        public String supplierid;
        public String orderId;
        public String orderIdStr;
        public String jump;//跳转地址

        //如果orderId为0说明该检测任务来自链接 并非在我们平台生成
        public String checkInfoId;//检测对象ID
        public String checkInfoIdStr;//检测对象ID 字符串
        public String author; //文件上传者


        public String fileid;//报告ID
        public String fileIdStr;//报告ID 字符串

        public String goodsid;// 商品ID
        public String goodsidStr;    // goodsid 字符串
        public String source;//来源栏目名称
        public int status;// 在进度页面 0表示进行中在报告tab页是 1表示查重中 2表示检测失败  |  在报告tab页 2表示检测完成
        public String sourcepic;//所在栏目图标
        public int type;//内容类型 0:任务类型 pdf   1:任务类型 word
        public String tag;// 右上角标签
        public String tagColor;// tag 颜色
        public String repetition;// 字符串查重率
        public String createTime;// 创建时间

        public int reducestate;// 0表示没降重过，1表示降重完成
        public String goodsName;//商品名
    }
}
