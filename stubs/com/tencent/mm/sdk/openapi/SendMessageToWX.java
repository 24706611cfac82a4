// A plain stand-in for the WeChat SDK, which no registry serves under these names: only what the plugin uses.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
