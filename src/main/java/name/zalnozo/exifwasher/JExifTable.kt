/*
 * Shows a cell's text as a tooltip only in the Key and Type columns, and only when the text,
 * measured in the table's font, is wider than its column. In other words, it shows a tooltip only
 * when the text doesn't fit in its column.
 */
package name.zalnozo.exifwasher

import java.awt.event.MouseEvent
import javax.swing.JTable

class JExifTable(rowData : Array<out Array<out Any?>>, columnNames : Array<out Any>) : JTable(rowData, columnNames) {
    override fun getToolTipText(e : MouseEvent) : String? {
        val pos = e.point
        val col = columnAtPoint(pos)
        if (getColumnName(col) !in setOf("Key", "Type")) return null
        val contents = getValueAt(rowAtPoint(pos), col) as String?
        if (contents === null) return null
        val needed = graphics.fontMetrics.stringWidth(contents)
        val column = getColumnModel().getColumn(col)
        val actual = column.width
        return if (needed > actual) contents else null
    }
}
