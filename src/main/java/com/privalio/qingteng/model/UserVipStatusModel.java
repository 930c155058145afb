package com.privalio.qingteng.model;

import java.io.Serializable;

public class UserVipStatusModel implements Serializable {
    public int memberstate;// 1 代表 是会员
    public String memberName;// "会员名";
    public long beanCount; //书豆数
    public long freeCheckNum;// "免费检测次数";
    public long freeReduceNum;// "免费降重次数";
    public long memberEtime;// "会员结束时间";
    public long memberBetime;// "会员开始时间";
}
