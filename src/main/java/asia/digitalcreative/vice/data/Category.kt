/*
 * Holds a category's integer id, nullable name and optional image and request paths.
 */
package asia.digitalcreative.vice.data

data class Category(
    var id:Int,
    var name: String?,
    var imagePath: String? = null,
    var requestPath: String? = null
)
