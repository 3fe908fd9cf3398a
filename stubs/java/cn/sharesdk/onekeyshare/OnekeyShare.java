// Stands in for ShareSDK's onekeyshare module, cn.sharesdk.onekeyshare.OnekeyShare (a share service
// that cannot be reached here): show() shares the content on the first platform of the share grid,
// Weibo, as if the user had picked it, and the callback hears the platform's answer.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class OnekeyShare {

    private final HashMap<String, Object> params = new LinkedHashMap<>();
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    /** There is no client app of the service here to sign on through, so there is nothing to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void show(Context context) {
        ShareSDK.initSDK(context);
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        platform.setPlatformActionListener(callback);
        Platform.ShareParams shareParams = new Platform.ShareParams(new LinkedHashMap<>(params));
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, shareParams);
        }
        platform.share(shareParams);
    }
}
