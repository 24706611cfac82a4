// A plain stand-in for the WeChat SDK, which no registry serves under these names: only what the plugin uses.
// The WeChat app is not on this device: registration and requests are logged.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
    private static final String TAG = "WeChat";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                Log.i(TAG, "registerApp " + id);
                return true;
            }

            // Only logs, where the real SDK passes the request to WeChat.
            public boolean sendReq(SendMessageToWX.Req req) {
                WXMediaMessage msg = req.message;
                Log.i(TAG, "sendReq " + req.transaction + " scene=" + req.scene + " title=" + msg.title
                        + " description=" + msg.description
                        + " thumb=" + (msg.thumbData == null ? 0 : msg.thumbData.length) + " " + msg.mediaObject);
                return true;
            }
        };
    }
}
