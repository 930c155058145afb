/*
 * Hosts a web page in a WebView and exposes this activity to the page's script as the object
 * messageHandlers, so the page can read the logged-in user and start shares. The URL comes from
 * the launching intent, and pageUrl follows each navigation because the bridge methods read it
 * from a background thread. getNativeUserInfo hands out the session token and user id only while
 * the page's host matches the host of AppUtils.ACTIVE_PAGE_URL. Share requests arrive as JSON, are
 * parsed with fastjson and are passed to WxHelper.
 */
package com.privalio.qingteng.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.privalio.qingteng.R;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.model.LoginModel;
import com.privalio.qingteng.model.UserModel;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.Logger;
import com.privalio.qingteng.wxapi.WxHelper;

import java.io.Serializable;

public class ActiveActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /** The page on screen, kept on the main thread for the bridge, which runs on another. */
    private volatile String pageUrl;

    /**
     * Callable from page script through messageHandlers; it only writes a fixed line to the error
     * log.
     */
    @JavascriptInterface
    public void JSLog() {
        Logger.logError("ActiveActivity JSLog...");
    }

    /**
     * Order matters here: settings, bridge and clients are all set before loadUrl, so the first
     * page already has script enabled and the bridge bound.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void initView() {
        headView.getTitleView().setText(R.string.green_bean_update);
        String url = getIntent().getStringExtra("URL");
        webView = findViewById(R.id.web_content);
        progressBar = findViewById(R.id.progress_bar);
        WebSettings webSettings = webView.getSettings();
        // A fixed 100% text zoom keeps the system font-size setting from rescaling the page.
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        //关闭webview中缩放按钮
        webSettings.setBuiltInZoomControls(false);
        // Every public method marked @JavascriptInterface becomes callable from the page, e.g.
        // messageHandlers.getNativeUserInfo().
        webView.addJavascriptInterface(this,"messageHandlers");
        // Passing true also drops cached files on disk, so the page is fetched fresh.
        webView.clearCache(true);
        // Seeded before loading so the bridge has a host to compare even before the first
        // onPageStarted.
        pageUrl = url;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Updated on every navigation so the host check in getNativeUserInfo judges the
                // page now shown, not the one first opened.
                pageUrl = url;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // WebView reports progress from 0 to 100; onPageFinished hides the bar once
                // loading ends.
                if(newProgress <= 100){
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Always returns a JSON string; PPU and userId are filled only when a session exists and the
     * page host equals the host of ACTIVE_PAGE_URL. fastjson leaves out null fields by default, so
     * a page on another host, or a logged-out user, gets {}.
     */
    @JavascriptInterface
    public String getNativeUserInfo(){
        NativeUserInfo info = new NativeUserInfo();
        LoginModel loginModel = SessionCache.INSTANCE.getLogin();
        String host = Uri.parse(AppUtils.ACTIVE_PAGE_URL).getHost();
        if(loginModel != null && pageUrl != null && host.equals(Uri.parse(pageUrl).getHost())){
            info.PPU = loginModel.ppu;
            UserModel user = loginModel.user;
            if(user != null){
                info.userId = user.id;
            }
        }
        return JSON.toJSONString(info);
    }

    /**
     * Parses the page's JSON into ActiveShare. A missing title becomes the default text and a
     * missing description becomes empty. Any failure, including a parse error or a null parse
     * result that then fails on field access, lands in the catch and is shown in a long toast with
     * the exception message.
     */
    @JavascriptInterface
    public void sharLBActivy(String activeIdJson) {
        try {
            Logger.logError("sharLBActivy activeIdJson= " + activeIdJson);
            ActiveShare shareObj = JSON.parseObject(activeIdJson, ActiveShare.class);
            String title = shareObj.title != null ? shareObj.title : "分享";
            String description = shareObj.description != null ? shareObj.description : "";
            WxHelper.shareMiniProgram(this, "https://www.checker.example/", shareObj.path, "YOUR_MINI_PROGRAM_ID",
                    title, description);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "分享失败:"+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the share to WxHelper.shareImage with this activity and the value 1; it takes no input
     * from the page.
     */
    @JavascriptInterface
    public void shareClassPoster(){
        Logger.logError("sharLBActivy shareClassPoster");
        WxHelper.shareImage(this, 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_active;
    }


    /**
     * The shape returned to the page; its field names become the JSON keys PPU and userId.
     */
    public static class NativeUserInfo implements Serializable{
        public String PPU;
        public String userId;
    }

    /**
     * Filled by fastjson from page JSON whose keys match these field names.
     */
    public static class ActiveShare implements Serializable{
        public String activeid;
        public String title;
        public String description;
        public String path;
    }
}
