/*
 * Response model for a yes/no vote: a status code plus the total, yes and no counts.
 */
package asia.digitalcreative.vice.network

data class YesNoVoteResult(val code: Int,
                           val data: VoteResult) {

    data class VoteResult(val total: Int,
                          val yes: Int,
                          val no: Int)
}
