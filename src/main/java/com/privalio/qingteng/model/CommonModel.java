package com.privalio.qingteng.model;

import java.io.Serializable;

public class CommonModel implements Serializable {
    public String id;
    public String title;//标题
    public String desc;//描述
    public String createTime;//时间
    public String imageUrl;//图片
    public String source;//来源
    public String color;//分类标签颜色
    public String jump;//跳转地址
}
