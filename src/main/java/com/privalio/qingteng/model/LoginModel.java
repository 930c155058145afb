/*
 * Login response holding ids, a newborn flag and the logged-in user's UserModel.
 */
package com.privalio.qingteng.model;

import java.io.Serializable;

public class LoginModel implements Serializable {
    public String ppu;
    public String unionid;
    public String openid;
    public boolean newborn;
    public UserModel user;

}
