/*
 * An article record persisted by Realm and keyed by articleId. Its no-arg constructor replaces the
 * null defaults with empty strings and a zero publish time. getShowDateDot turns the publish time
 * into a year.month.day string.
 */
package asia.digitalcreative.vice.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat

open class FavArticle : RealmObject {

    /**
     * These assignments run after the property initializers, so a freshly built object holds ""
     * and 0 rather than null.
     */
    constructor() {
        articleTitle = ""
        articleImagePath = ""
        articleTag = ""
        articlePublishTime = 0
        articleSummary = ""
        articleType = ""
        articleChannel = ""
        videoDuration = ""
    }

    /**
     * Realm requires this key to be unique.
     */
    @PrimaryKey open var articleId: Int = 0
    open var articleTitle: String? = null
    open var articleImagePath: String? = null
    open var articleTag: String? = null
    open var articlePublishTime: Long? = null
    open var articleSummary: String? = null
    open var articleType: String? = null
    open var articleChannel: String? = null
    open var videoDuration: String? = null

    fun getShowDateDot() : String {
        return if (articlePublishTime == null) {
            ""
        } else {
            // Uses the default locale and time zone, so 0 formats as the epoch day in the local
            // zone.
            val sdf = SimpleDateFormat("yyyy.MM.dd")
            // publish time is stored in seconds
            sdf.format(articlePublishTime!! * 1000)
        }
    }
}
