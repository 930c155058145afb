package com.privalio.qingteng.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.privalio.qingteng.model.PayResultModel;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Requests to WeChat through its open SDK: login, payment and sharing. WeChat answers in
 * WXEntryActivity (login, share) and WXPayEntryActivity (payment). Every request is refused with
 * a toast when WeChat is not installed.
 */
public class WxHelper {

    /**
     * The app id registered in AppUtils.initThirdPartySdks.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Extra of WXEntryActivity's share-result broadcasts: the transaction of the answered request,
     * as returned by the share methods.
     */
    public static final String EXTRA_TRANSACTION = "transaction";

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /**
     * First WeChat version that reads shared files through a FileProvider URI.
     */
    private static final int SUPPORT_FILE_PROVIDER = 0x27000D00;
    private static final int THUMB_SIZE = 150;
    /**
     * WeChat refuses thumbnails above 128 KB (32 KB for plain messages).
     */
    private static final int MAX_THUMB_BYTES = 32 * 1024;

    private static IWXAPI api;

    static synchronized IWXAPI getApi(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
            api.registerApp(APP_ID);
        }
        return api;
    }

    private static IWXAPI installedApi(Context context) {
        IWXAPI wxApi = getApi(context);
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showToast("未安装微信客户端");
            return null;
        }
        return wxApi;
    }

    /**
     * Asks WeChat for a login code; it comes back to WXEntryActivity as a SendAuth.Resp.
     */
    public static void sendAuthRequest(Activity activity) {
        IWXAPI wxApi = installedApi(activity);
        if (wxApi == null) return;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login_" + System.currentTimeMillis();
        wxApi.sendReq(req);
    }

    /**
     * Opens WeChat's payment for the order the server prepared; the result comes back to
     * WXPayEntryActivity.
     */
    public static void sendPayRequest(Activity activity, PayResultModel model) {
        IWXAPI wxApi = installedApi(activity);
        if (wxApi == null) return;
        PayReq req = new PayReq();
        req.appId = model.appid;
        req.partnerId = model.parterId;
        req.prepayId = model.prePayId;
        req.packageValue = model.wxPackage;
        req.nonceStr = model.nonceStr;
        req.timeStamp = model.timeStamp;
        req.sign = model.paySign;
        wxApi.sendReq(req);
    }

    /**
     * Sends a local file to a WeChat chat under the given title. Returns the request's
     * transaction, or null when nothing was sent.
     */
    public static String shareFile(Activity activity, String title, String localPath) {
        IWXAPI wxApi = installedApi(activity);
        if (wxApi == null) return null;
        WXFileObject fileObject = new WXFileObject();
        fileObject.setFilePath(sharablePath(activity, wxApi, localPath));
        WXMediaMessage message = new WXMediaMessage(fileObject);
        message.title = title;
        return send(wxApi, "file", message, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Shares a mini program page to a WeChat chat. webpageUrl is what older WeChat versions open
     * instead. The app icon is the cover. May be called from any thread (a page's JavaScript
     * bridge calls it on the WebView's thread); the request is made on the main thread.
     */
    public static void shareMiniProgram(Activity activity, String webpageUrl, String path, String userName, String title, String desc) {
        activity.runOnUiThread(() -> {
            IWXAPI wxApi = installedApi(activity);
            if (wxApi == null) return;
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = webpageUrl;
            miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            miniProgram.userName = userName;
            miniProgram.path = path;
            WXMediaMessage message = new WXMediaMessage(miniProgram);
            message.title = title;
            message.description = desc;
            message.thumbData = toThumbData(drawableToBitmap(activity.getPackageManager().getApplicationIcon(activity.getApplicationInfo())));
            send(wxApi, "miniProgram", message, SendMessageToWX.Req.WXSceneSession);
        });
    }

    /**
     * Shares what the activity shows now (for example a poster in its page) as an image. scene is
     * SendMessageToWX.Req.WXSceneSession (0, a chat) or WXSceneTimeline (1, moments). May be
     * called from any thread; the screen is captured on the main thread.
     */
    public static void shareImage(Activity activity, int scene) {
        activity.runOnUiThread(() -> {
            IWXAPI wxApi = installedApi(activity);
            if (wxApi == null) return;
            View content = activity.getWindow().getDecorView();
            if (content.getWidth() <= 0 || content.getHeight() <= 0) return;
            Bitmap screen = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            canvas.drawColor(Color.WHITE);
            content.draw(canvas);
            WXMediaMessage message = new WXMediaMessage(new WXImageObject(screen));
            message.thumbData = toThumbData(screen);
            send(wxApi, "img", message, scene);
        });
    }

    /**
     * Shares a link with title, description and an optional thumbnail (JPEG bytes, may be null).
     * Returns the request's transaction, or null when nothing was sent.
     */
    public static String shareWebpage(Activity activity, String url, String title, String description, byte[] thumbData, int scene) {
        IWXAPI wxApi = installedApi(activity);
        if (wxApi == null) return null;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        if (thumbData != null && thumbData.length > 0) {
            message.thumbData = thumbData;
        }
        return send(wxApi, "webpage", message, scene);
    }

    /**
     * A scaled-down JPEG of the bitmap small enough for WeChat's thumbnail field.
     */
    public static byte[] toThumbData(Bitmap source) {
        float scale = Math.min(1f, THUMB_SIZE / (float) Math.max(source.getWidth(), source.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(source,
                Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        byte[] bytes = new byte[0];
        for (int quality = 90; quality >= 10; quality -= 20) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            if (bytes.length <= MAX_THUMB_BYTES) break;
        }
        return bytes;
    }

    private static String send(IWXAPI wxApi, String type, WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        return wxApi.sendReq(req) ? req.transaction : null;
    }

    /**
     * Newer WeChat versions on Android 7+ can no longer read another app's files by path, so the
     * file is offered through the app's FileProvider and WeChat is granted read access.
     */
    private static String sharablePath(Context context, IWXAPI wxApi, String localPath) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || wxApi.getWXAppSupportAPI() < SUPPORT_FILE_PROVIDER) {
            return localPath;
        }
        Uri uri = FileProvider.getUriForFile(context, AppUtils.getFileProviderAuthority(), new File(localPath));
        context.grantUriPermission(WECHAT_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : THUMB_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : THUMB_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
