/*
 * Quits the program in a JVM of its own, once by File › Quit and once by a window-closing event on
 * the main frame. HOME is set to a fresh folder, so the log under it holds only that run. The
 * child must exit with 0 within 60 seconds. If quitting doesn't end it, QuitProbe exits with 3
 * after ten seconds, so the test fails on status instead of hanging.
 */
package name.zalnozo.exifwasher

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.event.WindowEvent
import java.io.File
import java.util.concurrent.TimeUnit

/** Run in a JVM of its own by QuitTest: starts the program, then quits it as args[0] says. */
object QuitProbe {
    @JvmStatic
    fun main(args: Array<String>) {
        started
        onEdt {
            when (args[0]) {
                "menu" -> menuItem("File", "Quit").doClick()
                else -> Application.mainFrame.dispatchEvent(WindowEvent(Application.mainFrame, WindowEvent.WINDOW_CLOSING))
            }
        }
        Thread.sleep(10_000)
        System.exit(3)
    }
}

class QuitTest {
    private fun quitBy(how: String): File {
        val home = File("target/home/quit-$how").absoluteFile.apply { deleteRecursively(); mkdirs() }
        val process = ProcessBuilder(probeCommand(QuitProbe::class.java, how))
            .inheritIO().apply { environment()["HOME"] = home.path }.start()
        assertTrue(process.waitFor(60, TimeUnit.SECONDS))
        assertEquals(0, process.exitValue(), how)
        // The log's place follows from HOME: exifwasher.log in the .exifwasher folder under it.
        return File(home, ".exifwasher/exifwasher.log")
    }

    @Test
    fun `File Quit and closing the main window log the end and exit with status 0`() {
        for (how in listOf("menu", "close")) {
            val log = quitBy(how).readText()
            // The start line and the end line must both be present, so the log was written before
            // the exit.
            assertTrue(log.contains("beginning execution") && log.contains("execution complete"), log)
        }
    }
}
