/*
 * One page of news items as CommonModel, with a flag marking the last page.
 */
package com.privalio.qingteng.model;

import java.io.Serializable;
import java.util.List;

public class NewsListModel implements Serializable {
    public List<CommonModel> listData;
    public boolean lastPage;
}
