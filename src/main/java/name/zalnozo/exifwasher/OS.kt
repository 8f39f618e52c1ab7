package name.zalnozo.exifwasher

/**
 * The kinds of system the program tells apart; type is the one it is running on, from os.name.
 */
enum class OS {
    /**
     * Checked in order, so mac and windows win; a missing os.name reads as empty and gives OTHER.
     */
    MAC, WINDOWS, UNIX, OTHER;

    companion object {
        val type: OS = System.getProperty("os.name", "").lowercase().let {
            when {
                it.startsWith("mac") || it.startsWith("darwin") -> MAC
                it.startsWith("windows") -> WINDOWS
                listOf("linux", "nix", "bsd", "sunos", "aix").any { u -> it.contains(u) } -> UNIX
                else -> OTHER
            }
        }
    }
}
