// Stand-in for Umeng share's UMWeb: a web page to share (nothing is sent, so it is not kept).
package com.umeng.socialize.media;

public class UMWeb {
    public UMWeb(String url) {}
    public void setTitle(String title) {}
    public void setThumb(UMImage thumb) {}
    public void setDescription(String description) {}
}
