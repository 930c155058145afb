/*
 * A user's account record: ids, a count and a frozen count, and add and update times kept as
 * strings.
 */
package com.privalio.qingteng.model;

import java.io.Serializable;

public class UserAccountInfoModel implements Serializable {
    public String id;
    public String userid;
    public int count;
    public int frozencount;
    public String addtime;
    public String updatetime;
}
