/*
 * Looks up a domain's rule in a sorted, newline-separated list of entries held as raw bytes. The
 * labels from [labelIndex] on are compared, joined by dots, against the entry in the middle of the
 * range, and the range halves on each step. The bytes must end with a newline: each entry is found
 * by scanning to its next newline. For example, labels ["co","uk"] at index 0 match only an entry
 * that reads exactly co.uk.
 */
package okhttp3.internal.publicsuffix

import java.nio.charset.StandardCharsets

/**
 * The public-suffix lookup of okhttp's PublicSuffixDatabase, which the optimiser had merged into
 * kr.lorlaza.coordinate.CoordPoint.CoordRect; its lines as the first commit had them. A copy of a
 * served library's member: it stays out of the build.
 */
class PublicSuffixDatabase
{
    companion object {
        /**
         * Binary search over newline-separated sorted entries in [bytes] for the
         * dot-joined [labels] starting at [labelIndex]; returns the matching entry or null.
         */
        @JvmStatic
        fun binarySearch(bytes: ByteArray, labels: Array<ByteArray>, labelIndex: Int): String? {
            // low and high are byte offsets of a half-open range, [low, high).
            var low = 0
            var high = bytes.size
            while (low < high) {
                // Back up from the midpoint to the newline before it; -1 means the range's first
                // entry starts at offset 0.
                var lineStartSearch = (low + high) / 2
                while (lineStartSearch > -1 && bytes[lineStartSearch] != 10.toByte()) {
                    lineStartSearch--
                }
                val lineStart = lineStartSearch + 1
                var lineEndOffset = 1
                var lineEnd: Int
                // Starts one byte past lineStart, so an empty entry is never read.
                while (true) {
                    lineEnd = lineStart + lineEndOffset
                    if (bytes[lineEnd] == 10.toByte()) {
                        break
                    }
                    lineEndOffset++
                }
                val lineLength = lineEnd - lineStart

                var currentLabel = labelIndex
                var expectDot = false
                var labelByteIndex = 0
                var byteIndex = 0
                var compareResult: Int
                // Bytes are compared unsigned, so the order is that of the sorted entries.
                while (true) {
                    val labelByte: Int
                    if (expectDot) {
                        labelByte = 46
                        expectDot = false
                    } else {
                        labelByte = labels[currentLabel][labelByteIndex].toInt() and 0xff
                    }
                    compareResult = labelByte - (bytes[lineStart + byteIndex].toInt() and 0xff)
                    if (compareResult != 0) {
                        break
                    }
                    byteIndex++
                    labelByteIndex++
                    if (byteIndex == lineLength) {
                        break
                    }
                    if (labels[currentLabel].size != labelByteIndex) {
                        continue
                    }
                    if (currentLabel == labels.size - 1) {
                        break
                    }
                    currentLabel++
                    labelByteIndex = -1
                    expectDot = true
                }
                // Negative means the labels sort before this entry, so only the lower half is
                // left.
                if (compareResult >= 0) {
                    if (compareResult > 0) {
                        low = lineEnd + 1
                        continue
                    }
                    // The shared prefix matched: the side with bytes left sorts later, and only
                    // equal lengths are a match.
                    val lineBytesLeft = lineLength - byteIndex
                    var labelBytesLeft = labels[currentLabel].size - labelByteIndex
                    for (index in currentLabel + 1 until labels.size) {
                        labelBytesLeft += labels[index].size
                    }
                    if (labelBytesLeft >= lineBytesLeft) {
                        if (labelBytesLeft <= lineBytesLeft) {
                            return String(bytes, lineStart, lineLength, StandardCharsets.UTF_8)
                        }
                        low = lineEnd + 1
                        continue
                    }
                }
                high = lineStartSearch
            }
            return null
        }
    }
}
