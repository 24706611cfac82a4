// A plain stand-in for the WeChat SDK, which no registry serves under these names: only what the plugin uses.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
