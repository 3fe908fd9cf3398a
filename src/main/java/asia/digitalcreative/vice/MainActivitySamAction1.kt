package asia.digitalcreative.vice

import rx.functions.Action1

/**
 * Adapts a Kotlin lambda to RxJava's Action1. The lambda's return value is discarded.
 */
internal class MainActivitySamAction1(private val function: (Any?) -> Any?) : Action1<Any?> {
    override fun call(p0: Any?) {
        function.invoke(p0)
    }

}
