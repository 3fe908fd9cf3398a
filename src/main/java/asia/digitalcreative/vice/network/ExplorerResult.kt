/*
 * Response pairing an integer status code with a non-null ExplorerData payload.
 */
package asia.digitalcreative.vice.network

import asia.digitalcreative.vice.data.ExplorerData

data class ExplorerResult(
        val code: Int,
        val data: ExplorerData
)
