/*
 * Holds a rectangle as left, top, width and height doubles and converts it to and from a
 * positional list for the message channels.
 */
package clarity.pigeon.messages

class ViewRect(
    val left: Double,
    val top: Double,
    val width: Double,
    val height: Double,
) {
    companion object {
        /**
         * Fields are read in the order toList writes them, so [10.0, 20.0, 300.0, 150.0] gives
         * width 300.0 and height 150.0. Any entry that is not a Double throws.
         */
        fun fromList(pigeonVar_list: List<Any?>): ViewRect {
            val left = pigeonVar_list[0] as Double
            val top = pigeonVar_list[1] as Double
            val width = pigeonVar_list[2] as Double
            val height = pigeonVar_list[3] as Double
            return ViewRect(left, top, width, height)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            left,
            top,
            width,
            height,
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is ViewRect) {
            return false
        }
        if (this === other) {
            return true
        }
        return PigeonUtils.deepEquals(toList(), other.toList())  }
    override fun hashCode(): Int = toList().hashCode()
    override fun toString(): String = "ViewRect(left=$left, top=$top, width=$width, height=$height)"
}
