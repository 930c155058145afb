package com.privalio.qingteng.model;

import java.io.Serializable;
import java.util.List;

public class CouponListModel implements Serializable {
    public int currentPage;//当前页
    public int pages;//总页数
    public int total;//共多少条记录

    public List<CouponModel> list;

    public static class CouponModel implements Serializable {
        public String id;
        public String name;//优惠券名称
        public String createTime;//创建时间
        public String exptime;//过期时间
        public String desc;//值 比如40 就是40 %
        public String state;//是否被使用(支付成功了就被使用了) 0 未使用 1 已使用
        public String contentLength;// 适用字数
        public String typeid;//优惠券类型 1 优惠券 2 分布优惠券
    }
}
