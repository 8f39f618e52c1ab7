package name.zalnozo.exifwasher

import java.awt.Dimension
import java.util.Properties
import javax.swing.JComponent

private val _PROPS = PROPERTIES

fun Properties.getNotEmpty(key: String, default: String): String {
    val ret = getProperty(key)
    // An empty value is treated like a missing one and yields the default.
    return if (ret.isNullOrEmpty()) default else ret
}

fun JComponent.noTaller() {
    // Caps height at the preferred height so layouts stretch the component only horizontally.
    maximumSize = Dimension(maximumSize.width, preferredSize.height)
}
