package com.privalio.qingteng.model;

import java.io.Serializable;

public class SubmitOrderModel implements Serializable {

    public int memberstate;//memberstate 是否您 1 是 0不是 如果是会员就不显示标题 下面的提示文字
    public String orderId;//订单名
    public String title;//论文标题
    public String createTime;//创建时间
    public String priceDesc;//降重 显示价格
    public String discountPrice;//折后价
    public String discountDesc;//优惠券名
    public String discountPriceDesc;//优惠信息描述
    public String discountPriceStr;     //折后价
    public OrderPayInfo orderPayInfo;
    public GoodsInfo goodsInfo;
    public boolean pay;
    public String wordCount;

    public String author;//filename

    public static class GoodsInfo implements Serializable {
        public String goodsId;
        public String goodsName;
        public String jump;
        public String pic;
        public int type;//内容类型 0:任务类型 pdf   1:任务类型 word
        public String priceDesc;//降重 显示 按词数计费
        public String tag;//标签文字
        public String tagColor;//标签颜色
        public String memberpricedesc;
        public String description;//描述
        public String tips;//提示文字
        public String source;// 文章来源
        public int minwords;//按字数计算的起收字数
        public int maxwords;//按字数计算的最大字数
    }

    public static class OrderPayInfo implements Serializable {
        public Price originPrice;   //降重原价 单价 降重，降重费用
        public Price realPrice;     //总支付价格
        public int beanCount;       //书豆数量
        public Price beanPrice;     //书豆价格
        public String couponId;     //优惠券使用
        public String couponPrice;//优惠券金额
    }

    public static class Price implements Serializable {
        //注意：String格式传递 ！！！！！下单接口实付为0时代表使用智能降重 预下单接口为0时使用体验账号
        public String amountFen;//支付价格 单位分
        public String amountYuan;//支付价格 单位元
    }

}
