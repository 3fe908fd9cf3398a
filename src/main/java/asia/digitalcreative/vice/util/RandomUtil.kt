/*
 * Builds random strings by drawing characters uniformly from fixed alphabets with
 * java.util.Random, using a new generator on each call.
 */
package asia.digitalcreative.vice.util

import java.util.Random

object RandomUtil {

    /**
     * 62 characters, so nextInt(allChar.length) picks an index from 0 to 61.
     */
    val allChar = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    val letterChar = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    val numberChar = "0123456789"

    /**
     * 取得數字與字母的隨機字串
     */
    fun generateString(length: Int): String {
        val sb = StringBuffer()
        val random = Random()
        // The range runs exactly length times. A length of zero or less gives an empty range and
        // returns "".
        for (i in 0..length - 1) {
            sb.append(allChar[random.nextInt(allChar.length)])
        }
        return sb.toString()
    }

    /**
     * 取得純字串隨機數
     */
    fun generateMixString(length: Int): String {
        // This draws only from letterChar, whose 52 letters contain no digits.
        val sb = StringBuffer()
        val random = Random()
        for (i in 0..length - 1) {
            sb.append(letterChar[random.nextInt(letterChar.length)])
        }
        return sb.toString()
    }
}
