/*
 * Logs startup, asks for the Mac screen menu bar, then initializes the application on Swing's
 * event thread.
 */
package name.zalnozo.exifwasher

import java.util.logging.Level

fun main(args: Array<String>) {
    LOGGER.log(Level.INFO, "beginning execution")

    if (OS.type == OS.MAC) {
        System.setProperty("apple.laf.useScreenMenuBar", "true")
    }

    inSwingThread {
        Application.initialize()
    }
}
