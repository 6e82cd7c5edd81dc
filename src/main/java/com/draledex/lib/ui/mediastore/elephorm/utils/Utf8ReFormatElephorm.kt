package com.draledex.lib.ui.mediastore.elephorm.utils

import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction

/**
 * Repairs Elephorm texts whose UTF-8 bytes were read as Latin-1 ("Ã©" back to "é"). Text that is
 * not such a double encoding comes back unchanged, so converting twice is harmless.
 */
object Utf8ReFormatElephorm {

    @JvmStatic
    fun convert(text: String): String {
        if (text.any { it.code > 0xFF }) return text
        val bytes = text.toByteArray(Charsets.ISO_8859_1)
        return try {
            Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes))
                .toString()
        } catch (e: CharacterCodingException) {
            text
        }
    }
}
