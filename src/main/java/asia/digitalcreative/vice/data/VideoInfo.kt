/*
 * Mutable holder for a video's name, episode, duration and image URL text plus an article id.
 */
package asia.digitalcreative.vice.data

data class VideoInfo(
    var name: String = "",
    var episode: String = "",
    var duration: String = "",
    var imageUrl: String = "",
    var articleId: Int? = 0
)
