/*
 * Holds one subscription option; only imgPath must be supplied when constructing.
 */
package asia.digitalcreative.vice.data

data class SubscribeInfo(var subscribeID:String="",
                         var title:String="",
                         var descr:String="",
                         var imgPath:String)
{
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it, and a
     * copy starts unselected.
     */
    var selected:Boolean = false
}
