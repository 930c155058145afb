/*
 * Home screen data: a top list of common items and a list of typed sections, each wrapping one
 * CommonModel.
 */
package com.privalio.qingteng.model;

import java.io.Serializable;
import java.util.List;

public class HomeModel implements Serializable {
    public List<CommonModel> topData;
    public List<HomeSubModel> listData;

    public static class HomeSubModel implements Serializable {
        //type 1 表示单个广告 2.表示轮播图 3.表示分类
        public String type;
        public CommonModel data;
    }
}
