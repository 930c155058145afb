/*
 * Keeps the goods list in memory for lookup by id. loadGoods seeds it from the cached list in
 * ConfigPrefs, or from the bundled json/goods_list.json asset when the cache is empty. It then
 * refetches from the server, starting at page 1. Page 1 replaces the list and later pages are
 * appended, one request after another, until a page reports lastPage; only then is the whole list
 * cached. goodsList and pageNum are shared by those chained callbacks.
 */
package com.privalio.qingteng.net;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.privalio.qingteng.PaperApplication;
import com.privalio.qingteng.util.ConfigPrefs;
import com.privalio.qingteng.model.GoodsListModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 商品数据的仓库。
 */
public class GoodsRepository {

    public static final GoodsRepository INSTANCE = new GoodsRepository();

    private GoodsRepository() {
    }

    private Context context = PaperApplication.getInstance();

    /**
     * Null until loadGoods runs; findGoodsById iterates it, so loadGoods must come first.
     */
    private List<GoodsListModel.GoodsList> goodsList;
    private int pageNum;

    public void refresh() {
        pageNum = 1;
        fetchGoodsPage(pageNum);
    }

    /**
     * Joins lines with no separator, so line breaks are dropped, which suits JSON; any read
     * failure gives null.
     */
    private String readAssetFile(String fileName) {
        try (InputStreamReader inputStreamReader = new InputStreamReader(this.context.getResources().getAssets().open(fileName));
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
            String content = "";
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                content = content + line;
            }
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void loadGoods() {
        String value = ConfigPrefs.getConfigStringOrNull("sp_goods_list");
        if (!TextUtils.isEmpty(value)) {
            try {
                goodsList = JSON.parseArray(value, GoodsListModel.GoodsList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An unreadable cache only prints its error and falls through to the asset.
        if (goodsList == null || goodsList.size() == 0) {
            GoodsListModel resEntity = JSON.parseObject(readAssetFile("json/goods_list.json"), GoodsListModel.class);
            goodsList = resEntity.listData;
        }
        // Always refetches, even with a cached list; the seeded list is used only until page 1
        // arrives.
        refresh();
    }

    /**
     * Linear scan that returns the first match; goodsId must be non-null because equals is called
     * on it.
     */
    public GoodsListModel.GoodsList findGoodsById(String goodsId) {
        for (GoodsListModel.GoodsList item : goodsList) {
            if (goodsId.equals(item.goodsId)) {
                return item;
            }
        }
        return null;
    }

    private void fetchGoodsPage(final int page) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "0,1");
        map.put("pageNum", "" + page);
        ApiClient.get(this, "https://api.store.example/goods/list", map, new DataCallback<GoodsListModel>() {
            @Override
            public void onSuccess(String message, GoodsListModel data) {
                // A null or empty page ends the chain without writing the cache, leaving the pages
                // fetched so far in memory.
                if (data.listData != null && data.listData.size() > 0) {
                    // Checks the field rather than page, so page 1 replaces and avoids duplicates.
                    // For example, pages 1, 2 and 3, with lastPage on 3, give p1+p2+p3, which is
                    // then cached.
                    if (pageNum == 1) {
                        goodsList = data.listData;
                    } else {
                        goodsList.addAll(data.listData);
                    }

                    if (data.lastPage) {
                        // Writing only after the last page keeps a partly fetched list from
                        // replacing the cache.
                        ConfigPrefs.putConfigString("sp_goods_list", JSON.toJSONString(goodsList));
                    } else {
                        pageNum += 1;
                        fetchGoodsPage(pageNum);
                    }
                }
            }

            // Failures are ignored; the chain stops, and both the list and the cache stay as they
            // were.
            @Override
            public void onFailure(Integer code, String message) {
            }
        });
    }
}
