/*
 * Receives the parsed JSON of a QQ login reply; QqLoginManager reads only access_token,
 * expires_in, openid and code from it.
 */
package com.privalio.qingteng.qq;

import java.io.Serializable;

class QqLoginResult implements Serializable {

    public int ret;
    public String pay_token;
    public String pf;
    public long query_authority_cost;
    public int authority_cost;
    public String openid;
    public String expires_in;
    public long expires_time;
    public String pfkey;
    public String msg;
    public String access_token;
    public int login_cost;
    public String proxy_code;
    public int proxy_expires_in;
    public String code;

}
