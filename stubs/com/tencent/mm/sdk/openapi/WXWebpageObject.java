// A plain stand-in for the WeChat SDK, which no registry serves under these names: only what the plugin uses.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
    public String webpageUrl;

    public String toString() {
        return "webpageUrl=" + webpageUrl;
    }
}
