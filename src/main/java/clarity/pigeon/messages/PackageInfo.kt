/*
 * Sent as a four-element list in constructor order: package name, app label, version name and
 * build number. fromList must read back exactly the order that toList writes.
 */
package clarity.pigeon.messages

/**
 * The app's package name, label, version name and build number (as Long).
 */
class PackageInfo(
    val packageName: String,
    val appName: String,
    val versionName: String,
    val buildNumber: Long,
) {
    companion object {
        /**
         * Elements are cast by position. A missing element or a wrong type throws, and the codec
         * does not catch it.
         */
        fun fromList(pigeonVar_list: List<Any?>): PackageInfo {
            val packageName = pigeonVar_list[0] as String
            val appName = pigeonVar_list[1] as String
            val versionName = pigeonVar_list[2] as String
            val buildNumber = pigeonVar_list[3] as Long
            return PackageInfo(packageName, appName, versionName, buildNumber)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            packageName,
            appName,
            versionName,
            buildNumber,
        )
    }
    /**
     * Another class gives false, and the same reference gives true. Anything else is compared
     * element by element through the list form.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is PackageInfo) {
            return false
        }
        if (this === other) {
            return true
        }
        return PigeonUtils.deepEquals(toList(), other.toList())  }
    /**
     * Uses the same list as equals, so equal instances hash alike.
     */
    override fun hashCode(): Int = toList().hashCode()
    override fun toString(): String = "PackageInfo(packageName=$packageName, appName=$appName, versionName=$versionName, buildNumber=$buildNumber)"
}
