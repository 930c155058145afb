/*
 * Holds one QQ login's token, open id, expiry and code, plus the user's nickname and avatar URL.
 */
package com.privalio.qingteng.qq;

import java.io.Serializable;

public class QqAuthModel implements Serializable {

    public String openid;
    public String access_token;
    public String expires_in;
    public String code;
    public String headUrl;
    public String nickname;

}
