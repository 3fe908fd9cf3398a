// Stands in for ShareSDK onekeyshare's ShareContentCustomizeCallback (a share service that cannot be
// reached here): lets the app change the content for the chosen platform before it is shared.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
