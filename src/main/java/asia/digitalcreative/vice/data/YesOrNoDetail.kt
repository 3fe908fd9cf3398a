/*
 * Immutable record of total, yes and no counts plus a list of Comment values.
 */
package asia.digitalcreative.vice.data

data class YesOrNoDetail(
        val total: Int,
        val yes: Int,
        val no: Int,
        val comments: List<Comment>
)
