/*
 * Holds a user's profile; token, userID and tel are read-only while the other fields can be
 * changed.
 */
package asia.digitalcreative.vice.data

data class UserInfo(
    val token:String="",
    val userID:String="",
    val  tel:String="",
    var avatorPath:String="",
    var nickName:String="",
    var email:String=""
)
