/*
 * Generic response wrapper pairing an integer status code with an optional payload.
 */
package asia.digitalcreative.vice.network

data class CodeResult<T>(val code: Int, val data: T?)
