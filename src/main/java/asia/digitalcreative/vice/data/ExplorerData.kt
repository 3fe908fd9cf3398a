/*
 * Pairs a nullable topic list with a non-null category list, both holding Category values.
 */
package asia.digitalcreative.vice.data

data class ExplorerData(
    var topicList: List<Category>?, var catgoryList: List<Category>)
