/*
 * Crosses the channel as a four-element list in constructor order. fromList and toList must keep
 * that order, and equality and hashing go through the same list.
 */
package clarity.pigeon.messages

/**
 * The device's model, maker and OS release; sdkInt travels as Long.
 */
class DeviceInfo(
    val model: String,
    val manufacturer: String,
    val osVersion: String,
    val sdkInt: Long,
) {
    companion object {
        /**
         * A wrong element type fails the cast with ClassCastException, and a list shorter than
         * four elements throws IndexOutOfBoundsException.
         */
        fun fromList(pigeonVar_list: List<Any?>): DeviceInfo {
            val model = pigeonVar_list[0] as String
            val manufacturer = pigeonVar_list[1] as String
            val osVersion = pigeonVar_list[2] as String
            val sdkInt = pigeonVar_list[3] as Long
            return DeviceInfo(model, manufacturer, osVersion, sdkInt)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            model,
            manufacturer,
            osVersion,
            sdkInt,
        )
    }
    /**
     * The type check comes first, so comparing with another class gives false. Identical
     * references return true before the list comparison runs.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is DeviceInfo) {
            return false
        }
        if (this === other) {
            return true
        }
        return PigeonUtils.deepEquals(toList(), other.toList())  }
    /**
     * Hashing the same list that equals compares keeps equal objects' hashes equal.
     */
    override fun hashCode(): Int = toList().hashCode()
    override fun toString(): String = "DeviceInfo(model=$model, manufacturer=$manufacturer, osVersion=$osVersion, sdkInt=$sdkInt)"
}
