/*
 * Holds one article record; only articleID is required, every other field is nullable and
 * optional.
 */
package asia.digitalcreative.vice.data

data class ShakeArticle (var articleID:String, var articleTitle:String?="", var articleType:String?="", var articleURL:String?="", var articleImg:String?="",var date: String?="")
