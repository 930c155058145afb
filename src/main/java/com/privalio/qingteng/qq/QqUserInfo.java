/*
 * Receives the parsed JSON of a QQ profile reply, with field names matching the JSON keys so the
 * parser can fill them; login uses only nickname and figureurl_qq.
 */
package com.privalio.qingteng.qq;

import java.io.Serializable;

class QqUserInfo implements Serializable {

    public int ret;
    public String msg;
    public int is_lost;
    public String nickname;
    public String gender;
    public int gender_type;
    public String province;
    public String city;
    public String year;
    public String constellation;
    public String figureurl;
    public String figureurl_1;
    public String figureurl_2;
    public String figureurl_qq_1;
    public String figureurl_qq_2;
    public String figureurl_qq;
    public int figureurl_type;
    public int yellow_vip_level;
    public int is_yellow_vip;
    public int vip;
    public int level;
    public int is_yellow_year_vip;

}
