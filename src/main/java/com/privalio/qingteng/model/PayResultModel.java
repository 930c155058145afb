/*
 * Result of a payment request: a code URL to turn into a QR code, a returned info string, WeChat
 * pay parameters and the channel they belong to.
 */
package com.privalio.qingteng.model;

import java.io.Serializable;

public class PayResultModel implements Serializable {
    public String codeUrl;          //支付宝回显的参数 转成二微码

    public String payInfoStr;       //支付完成之后服务器返回的参数
    //------------------以下为微信支付成功返回的参数----------------------------
    public String parterId;
    public String prePayId;
    public String nonceStr;
    public String timeStamp;
    public String signType;
    public String paySign;
    //-----------如果channel为微信-----支付宝则返回下面的参数-----------

    public int channel;

    public String appid;
    /**
     * Holds the package value under another name, since package is a Java keyword and cannot be a
     * field name.
     */
    public String wxPackage;
    public String payOrderid;

}
