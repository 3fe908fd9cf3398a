/*
 * Four negative integer codes, -1 to -4, kept as instance properties.
 */
package asia.digitalcreative.vice.found.common

class TopicType {

    val ACTIVITY = -1
    val PHOTO = -2
    val YESORNO = -3
    val PRODUCT = -4

}
