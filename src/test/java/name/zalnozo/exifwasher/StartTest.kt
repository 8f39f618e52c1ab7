/*
 * Checks what main leaves behind after start. This covers the main frame's title, size, icon, hint
 * label and menus, and the property file and log in the settings folder under HOME. It also covers
 * the quit strategy and handlers held by the application object. The preferences handler is called
 * directly to see that it shows the settings dialog, which is then cancelled.
 */
package name.zalnozo.exifwasher

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Dimension
import javax.swing.JLabel
import javax.swing.JMenuItem

class StartTest {
    @Test
    fun `main opens the main window with its menus and makes the settings folder`() {
        started
        onEdt {
            val frame = Application.mainFrame
            assertEquals("JpegWasher", frame.title)
            assertEquals(Dimension(512, 384), frame.size)
            assertNotNull(frame.iconImage)
            assertEquals("Drag image files into this window or choose File… Wash from menu.",
                    frame.contentPane.all<JLabel>().single().text)
            val bar = frame.jMenuBar as MyMenuBar
            // Exactly these three items, in this order; any separator would fail the cast to
            // JMenuItem.
            assertEquals(listOf("Wash…", "Preferences…", "Quit"), bar.getMenu("File")!!.menuComponents.map { (it as JMenuItem).text })
            assertEquals(listOf("About JpegWasher…", "JpegWasher Help…"), bar.getMenu("Help")!!.menuComponents.map { (it as JMenuItem).text })
        }
        assertTrue(PROP_FILE.isFile)
        assertTrue(LOG_FILE.readText().contains("beginning execution"))
        // PF_DIR must be .exifwasher directly under the HOME this JVM was given.
        assertEquals(System.getenv("HOME") + "/.exifwasher", PF_DIR.path)
    }

    @Test
    fun `setMacMenus hands its handlers to the application menu`() {
        started
        val app = com.apple.eawt.Application.getApplication()
        assertEquals(com.apple.eawt.QuitStrategy.CLOSE_ALL_WINDOWS, app.heldQuitStrategy)
        // Calls the handler as the application menu would, on the event thread.
        onEdt { app.heldPreferencesHandler!!.handlePreferences() }
        assertTrue(onEdt { Application.settingsDialog.isVisible })
        onEdt { Application.settingsDialog.button("Cancel").doClick() }
        assertNotNull(app.heldAboutHandler)
    }
}
