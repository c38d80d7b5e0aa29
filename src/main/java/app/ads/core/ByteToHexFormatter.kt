package app.ads.core

/**
 * Converts a byte value into a hexadecimal string.
 */
internal class ByteToHexFormatter private constructor(): (Byte) -> String {
    /**
     * Formats the byte as two lowercase hexadecimal digits.
     */
    override fun invoke(byteValue: Byte): String {
        // %x prints a negative Byte as its unsigned value, e.g. -1 gives "ff".
        return String.format("%02x", byteValue)
    }

    companion object {
        val instance = ByteToHexFormatter()
    }
}
