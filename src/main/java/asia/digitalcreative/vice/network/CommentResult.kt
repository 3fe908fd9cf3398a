/*
 * Declares a type with no fields or behaviour of its own.
 */
package asia.digitalcreative.vice.network

class CommentResult
