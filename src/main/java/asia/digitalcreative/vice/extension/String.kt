/*
 * Adds two String extensions: an MD5 hex digest of the string's UTF-8 bytes, and masking of
 * 11-character strings.
 */
package asia.digitalcreative.vice.extension

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun String.md5() : String {
    try {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(toByteArray())
        val messageDigest = digest.digest()
        val hexString = StringBuffer()
        for (aMessageDigest in messageDigest) {
            // Masking with 0xFF keeps negative bytes from sign-extending, and padding keeps two
            // digits, so 0x0A becomes 0a.
            var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
            while (h.length < 2) {
                h = "0" + h
            }
            hexString.append(h)
        }
        return hexString.toString()

    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }

    return ""
}

fun String.private() = if (length == 11) {
    // Keeps indices 0–2 and 7–10, so 12345678901 becomes 123****8901.
    substring(0..2) + "****" + substring(7..10)
} else {
    this
}
