/*
 * Data for the user's own page: account info, profile and a list of common items.
 */
package com.privalio.qingteng.model;

import java.io.Serializable;
import java.util.List;

public class MineModel implements Serializable {
    public UserAccountInfoModel userAccountInfo;
    public UserModel userInfo;
    public List<CommonModel> listData;
}
