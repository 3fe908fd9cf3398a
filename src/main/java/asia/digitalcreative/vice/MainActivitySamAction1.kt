/*
 * Adapts a Kotlin function to RxJava's Action1, discarding the function's result.
 */
package asia.digitalcreative.vice

import rx.functions.Action1

internal class MainActivitySamAction1(private val action: (Any?) -> Any?) : Action1<Any?> {
    override fun call(value: Any?) {
        action.invoke(value)
    }

}
