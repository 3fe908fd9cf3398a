/*
 * Bundles home page content: nullable lists of Article and Subject values, a nullable ShakeArticle
 * and two nullable strings.
 */
package asia.digitalcreative.vice.data

data class HomePageData(
    var bannerArticleList: List<Article>?,
    var articleList: List<Article>?,
    var popularArticleList:List<Article>?,
    var article: List<Subject>?,
    var shake: ShakeArticle?,
    var banner:String?,
    var foreshow:String?
)
