/*
 * Runs WashDialog().wash on copies of the test JPEG and follows the dialogs it shows. washing
 * finds the dialog by title and returns the one WashDialog showing. error checks an Error box's
 * message, clicks OK later and waits for it to close. One test washes with some Delete boxes
 * changed, then checks photo_washed.jpg against the checked keys, the untouched input and the
 * result dialog. The others expect a question for a non-JPEG name, and an error with no output for
 * an unreadable input or one broken after the dialog opened.
 */
package name.zalnozo.exifwasher

import name.zalnozo.exifwasher.exiv2.Image
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Window
import java.io.File
import javax.swing.JOptionPane
import javax.swing.JTable
import javax.swing.SwingUtilities

/** File → Wash… hands each chosen file to WashDialog().wash, as these tests do. */
class WashIT {
    private fun washing(file: File): WashDialog {
        shownDialog("Washing: ${file.name}")
        // single fails if more than one WashDialog is showing, such as one left open by an earlier
        // test.
        return onEdt { Window.getWindows().filterIsInstance<WashDialog>().single { it.isShowing } }
    }

    /**
     * The wash table holds key names in column 1; the result table holds them in column 0.
     */
    private fun keysOf(table: JTable, column: Int = 1) = (0 until table.rowCount).map { table.getValueAt(it, column) as String }

    @Test
    fun `Wash erases exactly the keys whose Delete box is checked and shows what is left`() {
        started
        val photo = testPhoto("wash")
        onEdt { WashDialog().wash(photo) }
        val dialog = washing(photo)
        val checked = onEdt {
            val table = dialog.myTable
            for ((row, key) in keysOf(table).withIndex()) {
                // Make and DateTimeOriginal are unchecked, so they must survive; Orientation is
                // checked, so it must go whatever its default.
                when (key) {
                    "Exif.Image.Make", "Exif.Photo.DateTimeOriginal" -> table.setValueAt(false, row, 0)
                    "Exif.Image.Orientation" -> table.setValueAt(true, row, 0)
                }
            }
            dialog.button("Wash").doClick()
            // Read from the same table after Wash: the keys whose box was checked, which must be
            // gone from the output.
            keysOf(table).filterIndexed { row, _ -> table.getValueAt(row, 0) as Boolean }.toSet()
        }
        assertTrue("Exif.Image.GPSTag" in checked && "Exif.Image.Make" !in checked)
        val shown = shownDialog("Washed: photo_washed.jpg")
        val washed = File(photo.parentFile, "photo_washed.jpg")
        val left = Image(washed.path).metadata.keys.toSet()
        // The keys left are all ten minus the checked ones. ExifTag is among them, so its box was
        // unchecked by default.
        assertEquals(Image(photo.path).metadata.keys.toSet() - checked, left)
        assertEquals(setOf("Exif.Image.Make", "Exif.Image.ExifTag", "Exif.Photo.DateTimeOriginal"), left)
        // The input must still be byte for byte the copy made from the resource.
        assertArrayEquals(exifJpeg(), photo.readBytes())
        onEdt {
            assertEquals(left, keysOf(shown.all<JTable>().single(), 0).toSet())
            shown.button("Dismiss").doClick()
        }
    }

    private fun error(message: String) {
        val dialog = shownDialog("Error")
        onEdt { assertTrue((dialog.all<JOptionPane>().single().message as String).contains(message)) }
        dialog.clickLater("OK")
        // waitFor needs a non-null answer, so true stands for closed and null for still showing.
        waitFor("the error to close") { true.takeIf { !dialog.isShowing } }
    }

    @Test
    fun `a name that is not JPEG asks first, and No washes nothing`() {
        started
        val photo = testPhoto("not-jpeg", "photo.png")
        // invokeLater, not onEdt: the modal question would hold an event-thread call until
        // answered.
        SwingUtilities.invokeLater { WashDialog().wash(photo) }
        val question = shownDialog("Non-JPEG file detected")
        question.clickLater("No")
        waitFor("the question to close") { true.takeIf { !question.isShowing } }
        assertFalse(onEdt { Window.getWindows().any { it is WashDialog && it.isShowing } })
        // No dialog is open, and only the input is in the folder.
        assertEquals(listOf("photo.png"), photo.parentFile.list()!!.toList())
    }

    @Test
    fun `a file exiv2 cannot read gives an error and writes nothing`() {
        started
        val text = File(testPhoto("unreadable").parentFile, "x.jpg").apply { writeText("not an image") }
        onEdt { WashDialog().wash(text) }
        error("Unable to read metadata.")
        assertFalse(File(text.parentFile, "x_washed.jpg").exists())
    }

    @Test
    fun `a wash that fails gives an error and leaves no partial output`() {
        started
        val photo = testPhoto("wash-fails")
        onEdt { WashDialog().wash(photo) }
        val dialog = washing(photo)
        // Overwrites the input after the dialog has read it, so the Wash step itself meets an
        // unreadable file.
        photo.writeText("no longer an image")
        onEdt { dialog.button("Wash").doClick() }
        error("Unable to wash")
        assertFalse(File(photo.parentFile, "photo_washed.jpg").exists())
    }
}
