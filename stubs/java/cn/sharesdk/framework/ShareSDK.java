// Stands in for ShareSDK's cn.sharesdk.framework.ShareSDK (a sign-in and share service that cannot be
// reached here): hands out the Weibo and WeChat platforms of the plain stand-in in Platform.java.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    private static Context context;

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        if (SinaWeibo.NAME.equals(name) || Wechat.NAME.equals(name)) {
            return new Platform(context, name);
        }
        return null;
    }
}
