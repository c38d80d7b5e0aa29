/*
 * Reads a whole stream as text in a charset, then closes it.
 */
package app.text

import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

fun InputStream.readText(charset: Charset = Charsets.UTF_8): String =
    InputStreamReader(this, charset).buffered().use { it.readText() }
