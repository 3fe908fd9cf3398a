// Stands in for ShareSDK's Weibo platform, cn.sharesdk.sina.weibo.SinaWeibo (a sign-in and share
// service that cannot be reached here): the app uses only its name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
