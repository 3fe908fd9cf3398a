/*
 * ArticleDetail holds one article's full page data: its links, images, tags, related articles and
 * image list, plus the fields Article has.
 */
package asia.digitalcreative.vice.data

/**
 * Here articleId and articlePublishTime are nullable, unlike in Article, and the lists default to
 * null rather than to empty lists.
 */
data class ArticleDetail(
        var articleUrl: String? = "",
        var articleFeaturedImage: String? = "",
        var articleShareImage: String? = "",
        var url: String? = "",
        var articleId: Int? = 0,
        var articleTitle: String? = "",
        var articleImagePath: String? = "",
        var articleTag: String? = "",
        var articlePublishTime: Long? = 0,
        var articleSummary: String? = "",
        var articleType: String? = "",
        var articleChannel: String? = "",
        var articleTags: List<Category>? = null,
        var relatedArticleList: List<Article>? = null,
        var imagesList: List<String>? = null
)
