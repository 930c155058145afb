package com.privalio.qingteng.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class AdModel implements Serializable {
    //3012不在投放时间规则内 3013请求ip和请求量达到上限 3015此公司没有广告资源 10001参数不正确 120 2010表示没有广告主， -1表示服务器问题
    //0表示成功
    public int source;

    public int expires_time;//服务器时间戳

    public int res;

    @JSONField(name = "ad")
    public List<Ad> adList;





}
