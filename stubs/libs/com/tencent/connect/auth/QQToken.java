/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.connect.auth.QQToken): holds the app id,
 * access token and open id of a QQ session, and when the token runs out.
 */
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;
    private String accessToken;
    private String openId;
    /** Epoch milliseconds after which the token is no longer valid; 0 when unknown. */
    private long expireTime;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    /** expiresIn is the lifetime in seconds, as text; text that is not a number leaves no valid time. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        try {
            expireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        } catch (NumberFormatException | NullPointerException e) {
            expireTime = 0;
        }
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && !accessToken.isEmpty()
                && openId != null && !openId.isEmpty()
                && System.currentTimeMillis() < expireTime;
    }
}
