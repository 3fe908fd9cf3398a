/*
 * Mutable splash data with nullable url, time, image and list fields, and a non-null type.
 */
package asia.digitalcreative.vice.network

data class SplashData(
        var url: String?,
        var time: Int?,
        var image: String?,
        var data: List<String>?,
        var type: String
)
