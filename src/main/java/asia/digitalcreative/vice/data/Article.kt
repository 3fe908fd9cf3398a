/*
 * Article holds one article's list data: nullable text fields default to empty strings and numbers
 * default to zero. The date properties turn the publish time, read as seconds, into a dotted day
 * string.
 */
package asia.digitalcreative.vice.data

import java.text.SimpleDateFormat

data class Article(
        var articleId: Int = 0,
        var articleTitle: String? = "",
        var articleImagePath: String? = "",
        var articleTag: String? = "",
        var articlePublishTime: Long = 0,
        var articleSummary: String? = "",
        var articleType: String? = "",
        var articleChannel: String? = "",
        var videoDuration: String? = ""
) {
    /**
     * Declared in the body, so the generated equals, hashCode, toString and copy ignore it.
     */
    var favouriteTime: Double? = null

    val showDate: String
        get() {
            val format = "yyyy.MM.dd"
            val sdf = SimpleDateFormat(format)
            // The publish time is multiplied by 1000 to get milliseconds, so 1 becomes 1000.
            return sdf.format(this.articlePublishTime * 1000)
        }

    /**
     * Same pattern and steps as showDate, so both always return the same string.
     */
    val showDateDot: String
        get() {
            val format = "yyyy.MM.dd"
            val sdf = SimpleDateFormat(format)
            return sdf.format(this.articlePublishTime * 1000)
        }
}
