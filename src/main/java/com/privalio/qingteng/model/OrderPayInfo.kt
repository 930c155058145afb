package com.privalio.qingteng.model

/**
 * The price part of an order (originPrice, realPrice, beanPrice, beanCount, couponId,
 * couponPrice): the same JSON the Java code reads as SubmitOrderModel.OrderPayInfo.
 */
typealias OrderPayInfo = SubmitOrderModel.OrderPayInfo
