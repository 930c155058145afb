/*
 * Builds the home tab: three check-type banners, shortcut buttons that open paper upload for fixed
 * goods ids, a service image and a list of information items. loadHome posts to the home endpoint
 * at start, on refresh and on every login or logout event. A successful reply is cached in
 * SessionCache and applied by applyHome. Banner images and their sources come from the reply's
 * topData once it has at least three entries; until then, banner taps use the built-in checkTypes
 * list. Image sizes are worked out from screen width so the layout scales across devices.
 */
package com.privalio.qingteng.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Stream;

import com.bumptech.glide.Glide;
import com.privalio.qingteng.R;
import com.privalio.qingteng.util.Logger;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.activity.CheckTypeListActivity;
import com.privalio.qingteng.activity.InformationListActivity;
import com.privalio.qingteng.activity.LoginActivity;
import com.privalio.qingteng.activity.PaperUploadActivity;
import com.privalio.qingteng.adapter.HomePaperAdapter;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.base.BaseFragment;
import com.privalio.qingteng.event.LoginSucceedEvent;
import com.privalio.qingteng.event.LogoutEvent;
import com.privalio.qingteng.model.CommonModel;
import com.privalio.qingteng.model.HomeModel;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.DataCallback;
import com.privalio.qingteng.net.GoodsRepository;
import com.privalio.qingteng.net.SessionCache;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeCheckFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.home_layout;
    }

    private ImageView banner1;
    private ImageView banner2;
    private ImageView banner3;
    private ImageView shortcutImage1;
    private ImageView shortcutImage2;
    private ImageView serviceImage;

    /**
     * Fallback sources for openCheckType, indexed like banner1 to banner3, used until topItems is
     * loaded.
     */
    private List<String> checkTypes = Arrays.asList("weipu", "wanfang", "turnitin");
    /**
     * Either null or a list of at least three items, because showTopItems only stores it then.
     */
    private List<CommonModel> topItems;

    private HomePaperAdapter paperAdapter;


    @Override
    protected void initView() {
        headView.getTitleView().setText(R.string.qingteng_jiance);
        headView.getLeftTextView().setVisibility(View.INVISIBLE);

        TextView viewMoreText1 = rootView.findViewById(R.id.view_more_text1);
        TextView viewMoreText2 = rootView.findViewById(R.id.view_more_text2);
        banner1 = rootView.findViewById(R.id.image_banner_1);
        banner2 = rootView.findViewById(R.id.image_banner_2);
        banner3 = rootView.findViewById(R.id.image_banner_3);
        shortcutImage1 = rootView.findViewById(R.id.shortcut_image_1);
        shortcutImage2 = rootView.findViewById(R.id.shortcut_image_2);
        serviceImage = rootView.findViewById(R.id.image_service);

        refreshLayout.setEnableLoadMore(false);
        paperAdapter = new HomePaperAdapter();
        recyclerView.setAdapter(paperAdapter);


        // Sizes are set before any image loads. Each helper casts the layout params to
        // LinearLayout.LayoutParams, so these views must sit directly inside a LinearLayout or a
        // ClassCastException follows.
        setBannerSize(banner1);
        setBannerSize(banner2);
        setBannerSize(banner3);
        setShortcutSize(shortcutImage1);
        setShortcutSize(shortcutImage2);
        setServiceSize(serviceImage);

        loadHome();
        banner1.setOnClickListener(v -> openCheckType(0));
        banner2.setOnClickListener(v -> openCheckType(1));
        banner3.setOnClickListener(v -> openCheckType(2));

        rootView.findViewById(R.id.ai_typing_btn).setOnClickListener(v -> {
            PaperUploadActivity.start(getActivity(), GoodsRepository.INSTANCE.findGoodsById("16"));
        });
        rootView.findViewById(R.id.shortcut_image_1).setOnClickListener(v -> {
            PaperUploadActivity.start(getActivity(), GoodsRepository.INSTANCE.findGoodsById("1"));
        });
        rootView.findViewById(R.id.shortcut_image_2).setOnClickListener(v -> {
            PaperUploadActivity.start(getActivity(), GoodsRepository.INSTANCE.findGoodsById("12"));
        });
        rootView.findViewById(R.id.shortcut_wyb_view).setOnClickListener(v -> {
            PaperUploadActivity.start(getActivity(), GoodsRepository.INSTANCE.findGoodsById("21"));
        });

        rootView.findViewById(R.id.information_more_btn).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), InformationListActivity.class));
        });

        // The item's jump value is parsed as a URI, and its "url" query parameter is opened in a
        // web page titled with the item title. A jump that cannot be parsed throws, and the
        // exception is logged instead of breaking the click.
        paperAdapter.setOnItemClickListener(position -> {
            try {
                CommonModel itemModel = paperAdapter.getData().get(position);
                String url = Uri.parse(itemModel.jump)
                        .getQueryParameter("url");
                AppUtils.openWebViewPage(itemModel.title, url);
            } catch (Exception e) {
                Logger.logException("资讯列表页，解析jump url异常", e);
            }
        });
        serviceImage.setOnClickListener(v -> {
            if (!SessionCache.INSTANCE.isLoggedIn()) {
                BaseActivity.startActivity(getActivity(), LoginActivity.class);
            } else {
                AppUtils.openActivePage();
            }
        });
    }

    /**
     * The home reply depends on login state, so both login and logout reload it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSucceedEvent(LoginSucceedEvent event) {
        loadHome();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutEvent(LogoutEvent event) {
        loadHome();
    }

    /**
     * Besides reloading home data, this asks GoodsRepository to refresh the goods that the
     * shortcut buttons look up by id.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        this.refreshLayout.autoRefresh();
        loadHome();
        GoodsRepository.INSTANCE.refresh();
    }

    private void loadHome() {
        ApiClient.postForm(this, "https://api.service.example/home", null,
                new DataCallback<HomeModel>() {

                    @Override
                    public void onSuccess(String msg, HomeModel data) {
                        // The refresh ends before the data is applied. The whole block is wrapped
                        // so an exception while caching or applying the reply is printed rather
                        // than thrown out of the callback.
                        try {
                            refreshLayout.finishRefresh();
                            SessionCache.INSTANCE.saveHome(data);
                            applyHome(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Integer code, String msg) {
                        // On failure the server message is toasted, and the current banners and
                        // list stay as they were.
                        refreshLayout.finishRefresh();
                        ToastUtils.showToast(msg);
                    }

                });
    }

    private void openCheckType(int index) {
        // index is 0, 1 or 2 for banner1 to banner3. Since topItems is either null or has at least
        // three entries, both branches can read that index.
        if (topItems != null && topItems.size() >= 3) {
            CheckTypeListActivity.start(getActivity(), topItems.get(index).source, null);
        } else {
            // 没有缓存取代码里的
            CheckTypeListActivity.start(getActivity(), checkTypes.get(index), null);
        }
    }

    private void setShortcutSize(ImageView imageView) {
        // Two shortcuts share the width left after 40 dp, and height keeps a 251:123 ratio.
        // Multiplying before dividing keeps integer precision. Example: on a 1080 px screen where
        // dpToPx(40) is 120, width is (1080 - 120) / 2 = 480 and height is 480 * 123 / 251 = 235
        // after truncation.
        int width = (AppUtils.getScreenWidth() - AppUtils.dpToPx(40)) / 2;
        int height = width * 123 / 251;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
    }

    private void applyHome(HomeModel homeModel) {
        // 应用头部banner数据
        showTopItems(homeModel.topData);

        // 应用资讯数据
        if (homeModel.listData != null) {
            // Only entries of type "mainItem" are kept, and each one's data becomes a list row. A
            // null listData leaves the list unchanged.
            List<CommonModel> data = Stream.of(homeModel.listData)
                    .filter(model -> "mainItem".equals(model.type))
                    .map(model -> model.data)
                    .collect(com.annimon.stream.Collectors.toList());
            paperAdapter.setData(data, true);
        }
    }

    private void showTopItems(List<CommonModel> items) {
        // Fewer than three items leave both the banners and topItems untouched, so the earlier
        // images and sources stay in use.
        if (items == null || items.size() < 3) return;
        topItems = items;
        Glide.with(getActivity())
                .load(topItems.get(0).imageUrl)
                .into(banner1);
        Glide.with(getActivity())
                .load(topItems.get(1).imageUrl)
                .into(banner2);
        Glide.with(getActivity())
                .load(topItems.get(2).imageUrl)
                .into(banner3);
    }

    private void setBannerSize(ImageView imageView) {
        // Three banners share the width left after 46 dp, with height 219/165 of width. Example:
        // 1080 px where dpToPx(46) is 138 gives width 942 / 3 = 314 and height 314 * 219 / 165 =
        // 416.
        int width = (AppUtils.getScreenWidth() - AppUtils.dpToPx(46)) / 3;
        int height = width * 219 / 165;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
    }

    private void setServiceSize(ImageView imageView) {
        // Full width less 30 dp, with height 180/650 of width. Example: 1080 px where dpToPx(30)
        // is 90 gives width 990 and height 990 * 180 / 650 = 274.
        int width = AppUtils.getScreenWidth() - AppUtils.dpToPx(30);
        int height = width * 180 / 650;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
    }
}
