/*
 * Checks that drops onto the main window go through its transfer handler. A drop of files is
 * accepted and opens one WashDialog per file, while a plain string is refused. drop builds a
 * TransferSupport aimed at the main frame and calls importData on the event thread, as a real drag
 * would. The test then finds each dialog by title, cancels it, and checks that no dialog stays
 * open and no file was added.
 */
package name.zalnozo.exifwasher

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Window
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.Transferable
import java.io.File
import javax.swing.TransferHandler.TransferSupport

class DropIT {
    /**
     * Offers only the Java file-list flavor, the data a drag of files carries.
     */
    private class FileList(val files: List<File>) : Transferable {
        override fun getTransferDataFlavors() = arrayOf(DataFlavor.javaFileListFlavor)
        override fun isDataFlavorSupported(flavor: DataFlavor) = flavor == DataFlavor.javaFileListFlavor
        override fun getTransferData(flavor: DataFlavor): Any = files
    }

    private fun drop(data: Transferable): Boolean = onEdt {
        Application.mainFrame.transferHandler.importData(TransferSupport(Application.mainFrame, data))
    }

    @Test
    fun `files dropped on the main window each open a WashDialog, other data is refused`() {
        started
        val photo = testPhoto("drop")
        // A byte copy in the same folder, so both dialogs list the same 10 keys.
        val other = File(photo.parentFile, "other.jpg").apply { writeBytes(photo.readBytes()) }
        assertFalse(drop(StringSelection(photo.path)))
        assertTrue(drop(FileList(listOf(photo, other))))
        for (name in listOf("photo.jpg", "other.jpg")) {
            val dialog = shownDialog("Washing: $name") as WashDialog
            onEdt {
                assertEquals(10, dialog.myTable.rowCount)
                dialog.button("Cancel").doClick()
            }
        }
        assertFalse(onEdt { Window.getWindows().any { it is WashDialog && it.isShowing } })
        // Cancel writes no output, so the folder holds only the two inputs.
        assertEquals(setOf("photo.jpg", "other.jpg"), photo.parentFile.list()!!.toSet())
    }
}
