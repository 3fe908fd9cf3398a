/*
 * Response pairing a status code with a list of SubscribeInfo that defaults to null.
 */
package asia.digitalcreative.vice.network

import asia.digitalcreative.vice.data.SubscribeInfo

class SubscribeDetailResult(
        val code: Int,
        val data: List<SubscribeInfo>? = null
)
