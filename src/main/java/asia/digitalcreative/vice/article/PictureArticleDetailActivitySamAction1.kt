/*
 * Lets a Kotlin lambda serve as an RxJava Action1; call passes its argument straight through.
 */
package asia.digitalcreative.vice.article

class PictureArticleDetailActivitySamAction1(
        private val function: (Any) -> Unit)
    : rx.functions.Action1<Any> {
    override fun call(param: Any) {
        function.invoke(param)
    }
}
