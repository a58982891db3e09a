// Stand-in for the app runtime's string and set helpers (io.dcloud.uts), which these machines lack.
package io.dcloud.uts

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction

fun String.toUpperCase(): String = uppercase()

/** Percent-decodes the text as UTF-8; null when it is malformed. */
fun decodeURIComponent(text: String): String? {
    val bytes = ByteArrayOutputStream()
    var i = 0
    while (i < text.length) {
        if (text[i] == '%') {
            if (i + 3 > text.length) return null
            bytes.write(text.substring(i + 1, i + 3).toIntOrNull(16) ?: return null)
            i += 3
        } else {
            bytes.write(text[i].toString().toByteArray(Charsets.UTF_8))
            i++
        }
    }
    return try {
        Charsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(bytes.toByteArray())).toString()
    } catch (e: CharacterCodingException) {
        null
    }
}

fun <E> MutableSet<E>.delete(element: E): Boolean = remove(element)
