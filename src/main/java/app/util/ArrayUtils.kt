/*
 * Supplies shared empty arrays, binary searches over the sorted prefix of primitive arrays, and
 * capacity rounding for growable containers.
 */
package app.util

internal object ArrayUtils {

    val EMPTY_INTS = IntArray(0)
    val EMPTY_LONGS = LongArray(0)
    val EMPTY_OBJECTS = arrayOfNulls<Any>(0)

    /**
     * Searches only indices 0 until size, which must be sorted ascending; a miss returns the
     * inverted insertion point, so for [1, 3, 5] and 4 it returns inv(2) = -3.
     */
    fun binarySearchInt(array: IntArray, size: Int, value: Int): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            // ushr reads an overflowed sum as unsigned, keeping the midpoint correct for large
            // indices.
            val mid = (lo + hi) ushr 1
            val midVal = array[mid]

            when {
                midVal < value -> lo = mid + 1
                
                midVal > value -> hi = mid - 1
                else -> return mid
            }
        }
        return lo.inv()
    }

    fun binarySearchLong(array: LongArray, size: Int, value: Long): Int {
        var lo = 0
        var hi = size - 1

        while (lo <= hi) {
            val mid = (lo + hi) ushr 1
            val midVal = array[mid]

            when {
                midVal < value -> lo = mid + 1
                midVal > value -> hi = mid - 1
                else -> return mid
            }
        }
        return lo.inv()
    }

    fun objectEquals(a: Any?, b: Any?) = a === b || a == b

    /** Given a current size of a data structure, suggest a better size where possible. */
    fun idealByteSize(size: Int): Int {
        // Returns the first power of two from 16 upward, less 12, that fits size: 100 gives 116;
        // sizes beyond that range come back unchanged.
        for (i in 4..31) {
            if (size <= (1 shl i) - 12) {
                return (1 shl i) - 12
            }
        }

        return size
    }

    /** Given a current size of a data structure, suggest a better size where possible. */
    fun idealIntSize(size: Int): Int = idealByteSize(size * 4) / 4

    /** Given a current size of a data structure, suggest a better size where possible. */
    fun idealLongSize(size: Int): Int = idealByteSize(size * 8) / 8
}
