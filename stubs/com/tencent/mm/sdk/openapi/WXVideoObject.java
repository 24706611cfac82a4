// A plain stand-in for the WeChat SDK, which no registry serves under these names: only what the plugin uses.
package com.tencent.mm.sdk.openapi;

public class WXVideoObject {
    public String videoUrl;

    public String toString() {
        return "videoUrl=" + videoUrl;
    }
}
