/*
 * Serializable price entry that pairs a bean count with its price and original price.
 */
package com.privalio.qingteng.model;

import java.io.Serializable;

public class ChargeModel implements Serializable {
    public int beans;               // 书豆
    public float price;             // 商品价格
    public String orgPrice;         // 原价
}
