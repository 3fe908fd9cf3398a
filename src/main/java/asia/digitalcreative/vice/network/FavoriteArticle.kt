/*
 * Pairs an article identifier, held as a string, with the full Article.
 */
package asia.digitalcreative.vice.network

import asia.digitalcreative.vice.data.Article

data class FavoriteArticle(
        val articleID: String,
        val articleDetail: Article
)
