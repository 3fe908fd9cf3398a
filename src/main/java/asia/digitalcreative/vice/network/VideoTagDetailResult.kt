/*
 * Video tag details: a video list settable only inside this class, plus text fields fixed to empty
 * strings.
 */
package asia.digitalcreative.vice.network

import asia.digitalcreative.vice.data.VideoInfo

class VideoTagDetailResult {

    var videoList: List<VideoInfo>? = null
        private set

    val featureImageUrl: String = ""
    val title: String = ""
    val description: String = ""
    val channelName: String = ""

}
