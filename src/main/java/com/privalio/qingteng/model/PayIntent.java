/*
 * Serializable set of order and price details for a payment step: picture, paper title, upload
 * info, word count, order id, prices, bean count and a pay flag.
 */
package com.privalio.qingteng.model;

import java.io.Serializable;

public class PayIntent implements Serializable {
    public String pic;
    public String paperTitle;
    public String uploadDesc;// 上传信息
    public String wordCount;//字符串
    public String orderId;
    public String priceDesc;//价格描述
    public String realPrice;
    public int beanCount;
    public String memberpricedesc;
    public boolean pay;
}
