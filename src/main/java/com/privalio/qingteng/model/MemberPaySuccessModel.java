package com.privalio.qingteng.model;

import java.io.Serializable;

public class MemberPaySuccessModel implements Serializable {
    //statet 0 支付成功 1支付失败（）-1 支付失败 2 订单状态被修改、链接失效 3 有已经成交的订单，撤销本次操作 (下单后支付时)
    public String statet;
    public String orderId;
}
