// Stands in for ShareSDK's WeChat platform, cn.sharesdk.wechat.friends.Wechat (a sign-in and share
// service that cannot be reached here): the app uses only its name.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
