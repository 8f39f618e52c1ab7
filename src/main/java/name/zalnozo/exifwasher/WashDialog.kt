/*
 * Shows a JPEG's metadata keys in a table with a Delete? checkbox per row and writes a copy of the
 * file with the checked keys erased. wash() reads the metadata on a background worker, fills the
 * table and only then makes the dialog visible. Each box starts checked unless its key is on the
 * settings whitelist. The Wash button runs doWash, which relies on the washing field set by
 * wash(). doWash copies the input to "<base>_washed<ext>", erases the checked keys in that copy
 * and deletes the output if any step fails.
 */
package name.zalnozo.exifwasher

import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.logging.Level

import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JDialog
import javax.swing.JOptionPane
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.table.DefaultTableModel

import name.zalnozo.exifwasher.exiv2.Exiv2Exception
import name.zalnozo.exifwasher.exiv2.Image

class WashDialog : JDialog(Application.mainFrame) {
  /**
   * BW is the padding unit in pixels for every empty border, and BW2 doubles it for the bottom
   * edge and the gap before Wash.
   */
  private val BW = 9
  private val BW2 = BW * 2
  private val WIDTH = 640
  private val HEIGHT = 480

  /**
   * Other methods read rows by position, so column 0 must stay the Boolean delete flag and column
   * 1 the key string.
   */
  internal val COLUMN_NAMES = arrayOf("Delete?", "Key", "Type", "Value")

  /**
   * The table starts empty; wash() replaces its model with one holding the image's rows.
   */
  internal val myTable = JExifTable(rowData = arrayOf(), columnNames = COLUMN_NAMES).apply {
    autoCreateRowSorter = false
    border = BorderFactory.createLineBorder(Color.GRAY)
    gridColor = Color.GRAY
    rowSorter = null
    setShowGrid(true)
  }

  /**
   * Holds the keys that "select all" switched on, so unticking it reverts only those. Example: A
   * is checked and B is not; selecting adds only B, and unselecting clears B while A stays
   * checked.
   */
  val impliedDeletions = mutableSetOf<String>()

  private val selectAll = JCheckBox("Select all for deletion", false).apply {
    addActionListener(object : ActionListener {
      override fun actionPerformed(event: ActionEvent) {
        // With an empty table limit is -1, so both loops run zero times.
        val limit = myTable.rowCount - 1
        if (isSelected) {
          // Cleared on each select so keys from an earlier pass are not unchecked later.
          impliedDeletions.clear()
          for (i in 0 .. limit) {
            if (!(myTable.getValueAt(i, 0) as Boolean)) {
              impliedDeletions.add(myTable.getValueAt(i, 1) as String)
              myTable.setValueAt(true, i, 0)
            }
          }
        }
        else {
          for (i in 0 .. limit) {
            val key: String = myTable.getValueAt(i, 1) as String
            // Only uncheck the keys that "select all" checked
            if (impliedDeletions.contains(key)) {
              myTable.setValueAt(false, i, 0)
            }
          }
        }
      }
    })
  }

  private val resetButton: JButton = JButton("Reset").apply {
    addActionListener { doReset() }
  }

  private val cancelButton: JButton = JButton("Cancel").apply {
    addActionListener { close(d = this@WashDialog) }
  }

  private val washButton: JButton = JButton("Wash").apply {
    addActionListener { doWash() }
  }

  /**
   * Set by wash() before the dialog can become visible, which makes it available by the time the
   * Wash button runs doWash.
   */
  private lateinit var washing: File

  init {
    defaultCloseOperation = JDialog.DISPOSE_ON_CLOSE
    title = "Untitled"
    val container = contentPane
    container.layout = BoxLayout(container, BoxLayout.Y_AXIS)
    val tableBox = Box(BoxLayout.Y_AXIS).apply {
      alignmentX = Component.CENTER_ALIGNMENT
      border = BorderFactory.createEmptyBorder(BW, BW, BW, BW)
    }
    val pane = JScrollPane(myTable).apply {
      alignmentX = Component.LEFT_ALIGNMENT
      addBorder(this, BorderFactory.createEmptyBorder(BW, BW, BW, BW))
      verticalScrollBarPolicy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS
      horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS
      preferredSize = Dimension(WIDTH, HEIGHT)
      background = Application.mainFrame.background
    }
    tableBox.add(pane)
    selectAll.apply {
      alignmentX = Component.LEFT_ALIGNMENT
      border = BorderFactory.createEmptyBorder(BW, BW, 0, BW)
    }
    tableBox.add(selectAll)
    container.add(tableBox)
    val buttonBox = Box(BoxLayout.X_AXIS).apply { // Bottom
      alignmentX = Component.CENTER_ALIGNMENT
      border = BorderFactory.createEmptyBorder(BW, BW, BW2, BW)
      add(resetButton)
      add(Box.createHorizontalGlue())
      add(cancelButton)
      add(Box.createHorizontalStrut(BW2))
      add(washButton)
    }
    container.add(buttonBox)
    pack()
  }

  private fun noYesDialog(
    parent: Component,
    message: String,
    title: String
  ): Int {
    val options = arrayOf("No", "Yes")
    val status = JOptionPane.showOptionDialog(
      parent,
      message,
      title,
      JOptionPane.DEFAULT_OPTION,
      JOptionPane.WARNING_MESSAGE,
      null,
      options,
      options[0]
    )
    // showOptionDialog returns the index of the chosen option, so "Yes" is 1 and "No" is 0; this
    // maps Yes to YES_OPTION and everything else, including closing the dialog, to NO_OPTION, so
    // callers test for YES_OPTION to proceed.
    return if (status == 1) JOptionPane.YES_OPTION else JOptionPane.NO_OPTION
  }

  fun wash(dirty: File) {
    this.title = "Washing: ${dirty.name}"
    // "Photo.JPG" gives ".jpg" and passes; "README" has no dot, gives "", and triggers the prompt
    // below.
    val lcext = dirty.name.splitext().second.toLowerCase()
    if (lcext != ".jpg" && lcext != ".jpeg") {
      val answer = noYesDialog(Application.mainFrame,
        "File ${dirty.name} does not appear to be a JPEG image.\n" +
        "Washing non-JPEG images may damage them. Proceed anyway?",
        "Non-JPEG file detected"
      )
      if (answer != JOptionPane.YES_OPTION) {
        close(d = this)
        return
      }
    }
    // The box is reset for each new image, but impliedDeletions keeps its keys until the box is
    // next selected.
    selectAll.isSelected = false
    washing = dirty
    Application.mainFrame.useWaitCursor()
    // The worker yields null when Exiv2 fails, so whenDone can tell an unreadable file from one
    // that simply has no keys.
    swingWorker<Array<Array<Any?>>?> {
      inBackground {
        try {
          val w = Image(dirty.canonicalPath)
          val m = w.metadata
          val keys = m.keys
          // Sorting makes the rows appear in key order.
          keys.sort()
          Array(keys.size) { i ->
            val k = keys[i]
            val v = m.get(k)
            // Each row follows COLUMN_NAMES: the delete flag is true unless the key is
            // whitelisted, then key, type and value.
            arrayOf<Any?>(!Application.settingsDialog.whitelist.contains(k), k, v.type, v.value)
          }
        } catch (e: Exiv2Exception) {
          LOGGER.log(Level.SEVERE, "unable to read metadata", e)
          null
        }
      }
      whenDone {
        Application.mainFrame.useNormalCursor()
        val tableData = get()
        if (tableData == null) {
          JOptionPane.showMessageDialog(Application.mainFrame, "Unable to read metadata.", "Error", JOptionPane.ERROR_MESSAGE)
        }
        else {
          // A new model is built for each image, so rows from an earlier file never remain.
          myTable.model = MyTableModel(tableData, COLUMN_NAMES)
          myTable.autoResizeMode = JTable.AUTO_RESIZE_OFF
          myTable.setColWidth(0,  0, COLUMN_NAMES[0])
          myTable.setColWidth(1, 180, null)
          myTable.setColWidth(2,  72, "Undefined")
          myTable.setColWidth(3, 720, null)
          myTable.setOverallWidth()
          // The dialog is shown only after a successful read; on failure it stays hidden and only
          // the error box appears.
          this@WashDialog.isVisible = true
        }
      }
    }
  }

  internal class MyTableModel(tData: Array<Array<Any?>>, cNames: Array<out String>)
    : DefaultTableModel(tData, cNames) {
    /**
     * Only the Delete? column is editable, so keys, types and values cannot be changed from the
     * table.
     */
    override fun isCellEditable(row: Int, col: Int) = col == 0
    /**
     * Reporting Boolean for column 0 makes JTable draw and edit that column as checkboxes.
     */
    override fun getColumnClass(col: Int) = if (col == 0) Boolean::class.javaObjectType else String::class.java
  }

  /**
   * Restores every flag from the current whitelist, undoing both manual changes and select-all,
   * but leaves the select-all box and impliedDeletions as they are.
   */
  private fun doReset() {
    val model = myTable.model
    val lastRow = model.rowCount - 1
    for (row in 0 .. lastRow) {
      val key = model.getValueAt(row, 1) as String
      model.setValueAt(!Application.settingsDialog.whitelist.contains(key), row, 0)
    }
    myTable.validate()
  }

  private fun doWash() {
    val outDir: String
    // The dialog is hidden first so the overwrite prompt and the result are not drawn over it.
    this.isVisible = false
    if (Application.settingsDialog.outputToInputDir) {
      // Using the canonical file gives a parent directory even when washing was given as a bare
      // relative name.
      outDir = washing.canonicalFile.parent
    }
    else {
      outDir = Application.settingsDialog.outputTo
    }
    val (baseName, ext) = washing.name.splitext()
    // Example: "IMG 1.jpeg" in outDir becomes "IMG 1_washed.jpeg" in the same outDir.
    val newFile = File(outDir, baseName + "_washed" + ext)
    if (newFile.exists()) {
      val answer = noYesDialog(Application.mainFrame, "File ${newFile.name} already exists. Overwrite?", "Confirm overwriting file")
      if (answer != JOptionPane.YES_OPTION) {
        close(d = this)
        return
      }
    }
    // The Delete? boxes are read here, on the event thread, before the background work starts.
    val toErase = (0 until myTable.rowCount).filter { myTable.getValueAt(it, 0) as Boolean }
      .map { myTable.getValueAt(it, 1) as String }
    Application.mainFrame.useWaitCursor()
    swingWorker<Boolean> {
      inBackground {
        try {
          // The original is copied byte for byte and only the copy is edited, so the input file is
          // never written.
          FileInputStream(washing).use { input ->
            FileOutputStream(newFile).use { output -> input.copyTo(output) }
          }
          // The copy is reopened by its canonical path, and only the keys collected in toErase are
          // touched before storing.
          val w = Image(newFile.canonicalPath)
          val m = w.metadata
          // Exactly the keys whose Delete? box is checked are erased.
          for (k in toErase) {
            m.erase(k)
          }
          w.store()
          true
        } catch (e: IOException) {
          LOGGER.log(Level.SEVERE, "unable to copy input", e)
          false
        } catch (e: Exiv2Exception) {
          LOGGER.log(Level.SEVERE, "unable to edit metadata", e)
          false
        }
      }
      whenDone {
        Application.mainFrame.useNormalCursor()
        // The dialog is closed before the result is reported, on success or failure.
        close(d = this@WashDialog)
        val succeeded = get()
        if (succeeded) {
          // On success the washed copy is handed to a new ShowDialog.
          ShowDialog().show(image = newFile)
        }
        else {
          try { // Remove any partially written output
            if (newFile.exists()) {
              newFile.delete()
            }
          } catch (e: IOException) {
            LOGGER.log(Level.SEVERE, "unable to delete", e)
          }
          JOptionPane.showMessageDialog(
            Application.mainFrame,
            "Error\nUnable to wash: ${washing.canonicalPath}\nTo: ${newFile.canonicalPath}",
            "Error",
            JOptionPane.ERROR_MESSAGE
          )
        }
      }
    }
  }

  /**
   * Splits at the last dot, with the dot kept in the second part: "a.b.jpg" gives ("a.b", ".jpg"),
   * ".bashrc" gives ("", ".bashrc") and "notes" gives ("notes", "").
   */
  private fun String.splitext(): Pair<String, String> {
    val pos = this.lastIndexOf('.')
    return if (pos == -1) Pair(this, "") else Pair(this.substring(0, pos), this.substring(pos))
  }
}
