/*
 * Holds one comment on an article: sender and recipient ids and names, avatar path, text, time,
 * and two vote counts.
 */
package asia.digitalcreative.vice.data

/**
 * Every field has a default, so Comment() builds an empty instance.
 */
data class Comment(
    var commentID:String="", var articleID:Int = 0,
    var articleTitle: String? ="",
    var fromID: String?="", var from: String?="",
    var toID: String?="", var to: String? ="",
    var fromAvatorPath: String? ="", var comment:String="",
    var commentTime: String="",
    var commentVote: Int=0, var commentVoteNot: Int=0
)
