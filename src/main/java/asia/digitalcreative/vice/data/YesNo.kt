/*
 * Immutable record of an integer id and three nullable strings.
 */
package asia.digitalcreative.vice.data

data class YesNo(
    val id: Int,
    val imagePath: String?,
    val viceYesOrNo: String?,
    val viceComment: String?
)
