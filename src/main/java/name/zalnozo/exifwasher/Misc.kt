/*
 * Shared Swing helpers for the menus and dialogs. They run code on the event thread, either queued
 * or waiting for it, and give menu items shortcuts with the platform's shortcut modifier. They
 * also find menu items by label, toggle the wait cursor, size table columns to fit their text, and
 * stack borders. setOnce supplies the delegate behind properties that may be assigned only once.
 */
package name.zalnozo.exifwasher

import java.awt.Component
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Toolkit
import java.lang.reflect.InvocationTargetException
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JMenuItem
import javax.swing.JTable
import javax.swing.KeyStroke
import javax.swing.MenuElement
import javax.swing.SwingUtilities
import javax.swing.border.Border
import javax.swing.table.TableColumn
import javax.swing.table.TableColumnModel
import kotlin.math.max

fun <T: Any> setOnce(): SetOnceImpl<T> {
    return SetOnceImpl()
}

/**
 * Queues the block and returns at once; the block runs later on the event dispatch thread.
 */
fun inSwingThread(block: () -> Unit) {
    SwingUtilities.invokeLater {
        block()
    }
}

@Throws(InterruptedException::class, InvocationTargetException::class)
fun inSynSwingThread(block: () -> Unit) {
    SwingUtilities.invokeAndWait {
        block()
    }
}

fun JMenuItem.makeShortcut(key: Int) {
    // Uses the platform's menu modifier, so the same key gives Command+key on the Mac and Ctrl+key
    // elsewhere.
    val SC_KEY_MASK = Toolkit.getDefaultToolkit().menuShortcutKeyMask
    accelerator = KeyStroke.getKeyStroke(key, SC_KEY_MASK)
}

/**
 * Returns the first direct child whose label equals name exactly, or null; items inside nested
 * submenus are not searched.
 */
fun MenuElement.getItem(name: String): JMenuItem? {
    for (element in subElements) {
        if ((element.component as? JMenuItem)?.text == name) {
            return element.component as? JMenuItem
        }
    }

    return null
}

fun Component.useWaitCursor() {
    cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)
}

fun Component.useNormalCursor() {
    cursor = Cursor.getDefaultCursor()
}

inline fun <T> swingWorker( initializer: SwingWorkerBuilder<T>.() -> Unit ) {
    val builder = SwingWorkerBuilder<T>().also(initializer)
    // The builder is checked before the worker is started.
    builder.validate()
    builder.execute()
}

fun close(d: JDialog) = with(d) {
    isVisible = false
    dispose()
}

fun JTable.setColWidth(col: Int, width: Int, string: String?) {
    val FUZZ = 16
    val tcm: TableColumnModel = columnModel
    val column = tcm.getColumn(col)
    val colWidth: Int = if (string.isNullOrEmpty()) {
        width
    } else {
        // The column gets the larger of the requested width and the text width plus 16. For
        // example, text 100 px wide with width 80 gives max(80, 116) = 116, and text 50 px wide
        // gives 80.
        max(width, graphics.fontMetrics.stringWidth(string) + FUZZ)
    }

    column.preferredWidth = colWidth
}

fun JTable.setOverallWidth() {
    val tcm: TableColumnModel = columnModel
    var width = 0

    // Adds up every column's preferred width, for example 116 + 80 = 196; the table keeps its
    // current preferred height.
    for (i in 0 .. tcm.columnCount - 1) {
        val column: TableColumn = tcm.getColumn(i)
        width += column.preferredWidth
    }

    preferredSize = Dimension(width, preferredSize.height)
}

fun addBorder(c: JComponent, b: Border) = with(c) {
    // The new border b is drawn outside any border the component already has.
    border = if (border == null) b else BorderFactory.createCompoundBorder(b, border)
}
