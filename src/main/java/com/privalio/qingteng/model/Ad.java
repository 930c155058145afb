package com.privalio.qingteng.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class Ad implements Serializable {
    //广告来源 1不支持超链接，2支持超链接， 3支持超链接 且有app要下载
    public String adtype;

    public String appname;
    public String al;
    public String deep_link;//deepLink app跳转 按钮
    public String adsource;//表示是表情开机广告呢，还是浮窗广告 0,//开机广告  1,浮窗广告
    public String ados;//表示安卓1 还是苹果2
    public String position;//数据对应展示位置
    public String ati;
    public String subtitle;//开机广告 的 浮窗广告的 规格标题
    public String es;

    public boolean auto;

    public int support_deeplink;


    @JSONField(name = "api")//接口地址（广告上报api）
    public List<String> imgList;

    @JSONField(name = "ec")//点击上报api 数组
    public List<String> ecUrlList;
}
