// A plain stand-in for the WeChat SDK, which no registry serves under these names: only what the plugin uses.
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
    public String imageUrl;
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }

    public String toString() {
        return imagePath == null ? "imageUrl=" + imageUrl : "imagePath=" + imagePath;
    }
}
