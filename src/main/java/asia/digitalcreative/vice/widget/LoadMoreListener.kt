/*
 * Callback interface invoked by the scroll helpers when more items should load.
 */
package asia.digitalcreative.vice.widget

interface LoadMoreListener {
    fun onLoadMore()
}
