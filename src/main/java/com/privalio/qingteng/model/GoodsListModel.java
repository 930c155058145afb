package com.privalio.qingteng.model;

import java.io.Serializable;
import java.util.List;

public class GoodsListModel implements Serializable {
    public List<GoodsList> listData;
    public boolean lastPage;

    public static class GoodsList implements Serializable {
        public String source;// 商品来源地 知网 维普 会员等
        public String goodsId;
        public String goodsName;
        public String pic;
        public int type;//内容类型 0:任务类型 pdf   1:任务类型 word
        public String priceDesc;
        public String jump;//跳转地址 转优惠券页面
        public String tag;// 右上角标签
        public String tagColor;//右上角标签颜色
        public String maxwords;//最大字数
        public String minwords;//最小字数
        public String description;// 用于展示 商品特色
        public String tips;// 用于展示 商品特色 下方 提示
        public String memberpricedesc;//是否是会员服务 不为空则是
    }
}
