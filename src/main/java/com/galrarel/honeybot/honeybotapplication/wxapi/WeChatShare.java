package com.galrarel.honeybot.honeybotapplication.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shares to WeChat through the WeChat open SDK. scene 0 sends to a chat, 1 to Moments. Callers
 * check that WeChat is installed first; the SDK is set up (and the app registered with WeChat) at
 * the first share.
 */
public class WeChatShare {

    private final Context context;
    private final String appId;
    private IWXAPI api;

    public WeChatShare(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    /**
     * A link card: url opens in WeChat's browser, with thumb, title and description on the card.
     */
    public boolean shareWebPage(String url, int scene, Bitmap thumb, String title, String description) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = description;
        if (thumb != null)
            message.thumbData = thumbData(thumb, 1.0F, 90);
        return send("webpage", message, scene);
    }

    /**
     * The image itself; its thumbnail is the image shrunk by thumbScale (again while it is over the
     * SDK's size limit) and saved as JPEG at thumbQuality (0-100).
     */
    public boolean shareImage(Bitmap image, float thumbScale, int thumbQuality, int scene) {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(image));
        message.thumbData = thumbData(image, thumbScale, thumbQuality);
        return send("img", message, scene);
    }

    public void release() {
        if (api != null) {
            api.unregisterApp();
            api.detach();
            api = null;
        }
    }

    private IWXAPI api() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, appId, true);
            api.registerApp(appId);
        }
        return api;
    }

    private boolean send(String kind, WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = kind + System.currentTimeMillis();
        req.message = message;
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return api().sendReq(req);
    }

    private static byte[] thumbData(Bitmap image, float scale, int quality) {
        float factor = scale > 1 ? 1 / scale : 1;
        byte[] data;
        do {
            int width = Math.max(1, Math.round(image.getWidth() * factor));
            int height = Math.max(1, Math.round(image.getHeight() * factor));
            Bitmap thumb = Bitmap.createScaledBitmap(image, width, height, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (thumb != image)
                thumb.recycle();
            data = out.toByteArray();
            factor /= scale > 1 ? scale : 2;
        } while (data.length > WXMediaMessage.THUMB_LENGTH_LIMIT && factor * Math.max(image.getWidth(), image.getHeight()) >= 1);
        return data;
    }
}
