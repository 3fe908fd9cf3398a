/*
 * Login response: a status code plus UserInfo, which defaults to null.
 */
package asia.digitalcreative.vice.network

import asia.digitalcreative.vice.data.UserInfo

data class LoginResult(
        val code: Int,
        val data: UserInfo? = null
)
