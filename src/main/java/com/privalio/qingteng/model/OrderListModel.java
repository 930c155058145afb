package com.privalio.qingteng.model;

import java.io.Serializable;
import java.util.List;

public class OrderListModel implements Serializable {
    public List<OrderList> listData;
    public boolean lastPage;

    public static class OrderList implements Serializable {
        public String supplierid;
        public String orderId;
        public String orderIdStr;
        public String goodsPic;
        public String goodsName;
        public int status;//0表示待付款  1表示待使用 2表示可下载
        public String beansDesc;//传豆数
        public String priceDesc;//价格描述
        public int wordCount;
        public String source;//来源栏目名称
        public String sourcepic;//所在栏目图标
        public String author;//filename
        public int type;//内容类型 0:任务类型 pdf   1:任务类型 word
        public String tag;// 右上角标签
        public String tagColor;//右上角标签颜色
        public String createTime;// 创建时间
        public String title;//标题
        public String coupon;//券名称
    }
}
