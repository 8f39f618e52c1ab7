/*
 * Opens both Help menu items and checks their dialogs: the help pane must hold text from the
 * bundled help, and the About message its tag line. The Help click returns inside onEdt. About is
 * clicked with clickLater, since its modal box would block the event-thread call until it closed.
 */
package name.zalnozo.exifwasher

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.JOptionPane
import javax.swing.JTextPane

class HelpMenuTest {
    @Test
    fun `Help shows the bundled help text and Dismiss hides it`() {
        started
        onEdt { menuItem("Help", "JpegWasher Help…").doClick() }
        val help = shownDialog("Help")
        onEdt {
            val pane = help.all<JTextPane>().single()
            // The whole document text, from offset 0 to its length.
            val text = pane.document.getText(0, pane.document.length)
            assertTrue(text.contains("Select all for deletion"), text)
            assertTrue(text.contains("The whitelist"), text)
            help.button("Dismiss").doClick()
            assertFalse(help.isVisible)
        }
    }

    @Test
    fun `About shows the About box`() {
        started
        clickLater(menuItem("Help", "About JpegWasher…"))
        val about = shownDialog("About JpegWasher")
        onEdt {
            val message = about.all<JOptionPane>().single().message as String
            assertTrue(message.contains("JpegWasher\u2014Privacy for your photos."), message)
        }
        // The box is modal, so OK is clicked later, outside any event-thread call.
        about.clickLater("OK")
    }
}
