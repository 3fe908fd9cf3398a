/*
 * Declares paired get and set accessors, in Realm's realmGet$/realmSet$ naming, for a saved
 * article: id, type, publish time, title, summary, image path, channel, tag and video duration.
 */
package io.realm;

public interface FavArticleRealmProxyInterface {
    /**
     * The id is a primitive int, so it can never be null.
     */
    public int realmGet$articleId();
    public void realmSet$articleId(int value);
    public String realmGet$articleType();
    public void realmSet$articleType(String value);
    /**
     * Publish time is a boxed Long, so it may be null.
     */
    public Long realmGet$articlePublishTime();
    public void realmSet$articlePublishTime(Long value);
    public String realmGet$articleTitle();
    public void realmSet$articleTitle(String value);
    public String realmGet$articleSummary();
    public void realmSet$articleSummary(String value);
    public String realmGet$articleImagePath();
    public void realmSet$articleImagePath(String value);
    public String realmGet$articleChannel();
    public void realmSet$articleChannel(String value);
    public String realmGet$articleTag();
    public void realmSet$articleTag(String value);
    public String realmGet$videoDuration();
    public void realmSet$videoDuration(String value);
}
