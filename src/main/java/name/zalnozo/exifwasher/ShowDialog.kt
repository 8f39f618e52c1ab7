/*
 * Shows a dialog that lists an image's metadata as a read-only Key/Type/Value table. The
 * constructor builds the layout once: a scrolling table above a right-aligned Dismiss button. It
 * then packs the dialog, which stays hidden. show(image) sets the title and a wait cursor, then
 * reads and sorts the metadata in a background block. On completion it restores the cursor and
 * either reports an error or installs a new model, sizes the columns and makes the dialog visible.
 */
package name.zalnozo.exifwasher

import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.io.File
import java.util.logging.Level

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JOptionPane
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.WindowConstants
import javax.swing.table.DefaultTableModel

import name.zalnozo.exifwasher.exiv2.Exiv2Exception
import name.zalnozo.exifwasher.exiv2.Image

class ShowDialog :
    JDialog(Application.mainFrame) {

    private val BW = 9
    private val BW2 = BW * 2
    private val WIDTH = 640
    private val HEIGHT = 480
    
    val COLUMN_NAMES = arrayOf("Key", "Type", "Value")
    /**
     * The table starts with no rows; show() swaps in a whole new model instead of adding rows to
     * this one.
     */
    val myTable = JExifTable(arrayOf<Array<Any>>(), COLUMN_NAMES)
    private val dismissButton = JButton("Dismiss")

    init {
        myTable.autoCreateRowSorter = false
        myTable.border = BorderFactory.createLineBorder(Color.GRAY)
        myTable.gridColor = Color.GRAY
        myTable.rowSorter = null // should be null already
        myTable.setShowGrid(true)
        
        dismissButton.addActionListener { close(this@ShowDialog) }
        
        defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
        title = "Untitled"
        
        contentPane.layout = BoxLayout(contentPane, BoxLayout.Y_AXIS)
        
        val pane = JScrollPane(myTable)
        pane.alignmentX = Component.CENTER_ALIGNMENT
        addBorder(
            pane,
            BorderFactory.createEmptyBorder(BW2, BW2, BW, BW2)
        )
        pane.verticalScrollBarPolicy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS
        pane.horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
        pane.preferredSize = Dimension(WIDTH, HEIGHT)
        pane.background = Application.mainFrame.background
        contentPane.add(pane)
        
        val box = Box(BoxLayout.X_AXIS)
        box.alignmentX = Component.CENTER_ALIGNMENT
        box.border = BorderFactory.createEmptyBorder(BW, BW2, BW2, BW2)
        box.add(Box.createHorizontalGlue())
        box.add(dismissButton)
        contentPane.add(box)
        
        // Sizes the dialog around the scroll pane's preferred 640x480 plus the empty borders; the
        // dialog is not made visible here.
        pack()
    }
    
    fun show(image: File) {
        title = "Washed: " + image.name
        Application.mainFrame.useWaitCursor()
        swingWorker<Array<Array<String>>?> {
            this.inBackground {
                try {
                    val fname = image.absolutePath
                    val img = Image(fname)
                    val md = img.metadata
                    // Keys are sorted so rows appear in key order, and each row holds the key, the
                    // entry's type and the entry's value.
                    val names = md.keys.sorted()
                    names.map {
                        val v = md[it]
                        arrayOf(it, v.type, v.value)
                    }.toTypedArray()
                } catch (ex: Exiv2Exception) {
                    LOGGER.log(Level.SEVERE, "unable to read metadata", ex)
                    null
                }
            }
            this.whenDone {
                Application.mainFrame.useNormalCursor()
                // Reads the value produced by the background block, so null here means the
                // metadata could not be read.
                val contents = get()
                if (contents == null) {
                    JOptionPane.showMessageDialog(Application.mainFrame, "Unable to read metadata.", "Error", JOptionPane.ERROR_MESSAGE)
                } else {
                    myTable.model = MyTableModel(contents, COLUMN_NAMES)
                    // With auto-resize off, the fixed column widths set below are kept rather than
                    // stretched or shrunk to fit the viewport.
                    myTable.autoResizeMode = JTable.AUTO_RESIZE_OFF
                    myTable.setColWidth(0, 180, null)
                    myTable.setColWidth(1, 72, "Undefined")
                    myTable.setColWidth(2, 720, null)
                    myTable.setOverallWidth()
                    isVisible = true
                }
            }
        }
    }
    
    /**
     * Installed fresh on each successful show(); it refuses every edit and reports String for
     * every column, so all cells are handled as text.
     */
    internal class MyTableModel(tData: Array<Array<String>>, cNames: Array<String>) :
        DefaultTableModel(tData, cNames) {
        override fun isCellEditable(row: Int, col: Int): Boolean {
            return false
        }

        override fun getColumnClass(col: Int): Class<String> {
            return String::class.java
        }
    }

}
