/*
 * Static helpers built on the application context that is captured when the class loads. They
 * cover phone-number and email-list validation, screen size and dp conversion, a user-agent
 * string, opening screens and external apps, clipboard copies, and a per-device flag stored
 * through ConfigPrefs that controls startup of the analytics, WeChat and push SDKs. Activities are
 * started from the application context, so each intent carries FLAG_ACTIVITY_NEW_TASK. Loading
 * this class before PaperApplication.onCreate assigns the instance would leave appContext null for
 * the life of the process.
 */
package com.privalio.qingteng.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.privalio.qingteng.PaperApplication;
import com.privalio.qingteng.activity.ActiveActivity;
import com.privalio.qingteng.activity.WebViewActivity;
import com.privalio.qingteng.push.PushGeTuiManagerKt;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Read once at class load; the field never refreshes, so a null captured here stays null.
     */
    private static Context appContext = PaperApplication.getInstance();

    public static boolean isValidPhoneNumber(String value){
        if (TextUtils.isEmpty(value))   return false;
        // Only 11-character strings reach the regex, which needs a leading 1, a second digit from
        // 3 to 9 and nine more digits: "13812345678" passes, "12812345678" fails.
        if (value.length() == 11){
            Pattern pattern = Pattern.compile("^(1[3-9]\\d{9}$)");

            return pattern.matcher(value).matches();
        }
        else {
            return false;
        }
    }

    public static int getScreenHeight() {
        return appContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getUserAgent() {
        String ua = null;
        try {
            // From API 17 the default agent is read without creating a WebView; older devices
            // build a WebView just to read its settings. Any Throwable is caught, which leaves ua
            // null.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ua = WebSettings.getDefaultUserAgent(appContext.getApplicationContext());
            } else {
                ua = new WebView(appContext.getApplicationContext()).getSettings().getUserAgentString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // When lookup failed or returned empty, a fixed agent built from the OS release and device
        // model is returned instead, so the result is never empty.
        if (TextUtils.isEmpty(ua))
            ua = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; Build.BRAND Build/" + Build.MODEL + ") AppleWebKit/537.36 (KHTML, like Gecko)";

        return ua;
    }

    public static void initThirdPartySdks() {
        // Analytics is initialized with device type 1 and no push secret, before WeChat
        // registration and push startup.
        UMConfigure.init(appContext, 1, null);


        /**
         * 获取微信的 api 接口
         */
        IWXAPI wxApi = WXAPIFactory.createWXAPI(appContext, "YOUR_WECHAT_APP_ID", true);
        /**
         * 将应用的appId注册到微信
         */
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // Push starts last, after analytics and WeChat registration.
        PushGeTuiManagerKt.initPush(appContext);
    }

    public static boolean hasShownDialog() {
        // The key is the fixed prefix joined with the device tag, so the flag is kept per tag; a
        // key that is not there reads as false.
        return ConfigPrefs.getConfigBoolean("SP_HAS_SHOW_DIALOG" + DeviceInfo.getDeviceTag(appContext));
    }

    public static void markDialogShown() {
        // Writes true synchronously through ConfigPrefs.commit, so hasShownDialog sees it at once,
        // including on the next launch.
        ConfigPrefs.putConfigBoolean("SP_HAS_SHOW_DIALOG" + DeviceInfo.getDeviceTag(appContext), true);
    }

    /** The campaign page; ActiveActivity's bridge hands the session only to pages on its host. */
    public static final String ACTIVE_PAGE_URL = "https://cdn.example-app.example/active/h5/index.html";

    public static void openActivePage() {
        Intent intent = new Intent(appContext, ActiveActivity.class);
        intent.putExtra("URL",ACTIVE_PAGE_URL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public static void openWebViewPage(String title, String url) {
        Intent intent = new Intent(appContext, WebViewActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("URL", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);

    }

    public static void openQqChat(String qqNo) {
        try {
            // The QQ number goes into the mqqwpa URI unescaped; when no installed app handles that
            // scheme, startActivity throws, and the catch shows a toast.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNo));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtils.showToast("未安装QQ客户端");
        }
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) ((dp * appContext.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static void copyToClipboard(String label, String text) {
        copyToClipboardWithToast(label, text, "复制成功，访问链接1分钟内有效！");
    }

    public static boolean areValidEmails(String emails) {
        try {
            if (TextUtils.isEmpty(emails))
                return false;
            boolean validResult = false;

            String[] emailAddressList = emails.split(",");
            // The local part is runs of letters and digits, each optionally followed by one
            // character from the class (hyphen, bar, underscore or dot), and it must end in a
            // letter or digit. After the @ come dot-terminated labels, each allowing one inner
            // hyphen run, and a final label of at least two letters.
            Pattern p = Pattern.compile("^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
            for(String email : emailAddressList) {
                validResult = p.matcher(email).matches();
                // The first non-matching entry ends the check with false; true is returned only
                // when every entry matched.
                if(!validResult) {
                    return false;
                }
            }
            return validResult;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public static void copyToClipboardWithToast(String label, String text, String toastText) {
        ClipboardManager manager = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(label, text));

        ToastUtils.showToast(toastText);
    }

    public static String getFileProviderAuthority() {
        // Yields the package name plus ".fileprovider", which must equal the authority declared
        // for the FileProvider for content URIs to be granted.
        return appContext.getPackageName() + ".fileprovider";
    }


    @SuppressLint("MissingPermission")
    public static void callPhone(Context context,String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // Without a granted CALL_PHONE permission the method returns without calling or asking for
        // the permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(intent);
    }
}
