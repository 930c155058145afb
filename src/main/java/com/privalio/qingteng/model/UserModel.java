package com.privalio.qingteng.model;

import java.io.Serializable;

public class UserModel  implements Serializable {
    public String name;//微信昵称
    //注册时间
    public long registrationtime;
    //user id  android 微信登录 前缀为 wa
    public String id;
    public String phonenumber;
    // 状态 0 正常 1 禁用
    public boolean status;
    public String universityId;
    public String avatar;
    public int gender;
    public int count;//个人账号下面的书豆数
    public int frozencount; // 冻结书豆
    public int authType;  //0 普通用户 1 高校用户
    public int number; //高校用户人数
    public long lastlogintime;//最近一次登录时间

}
