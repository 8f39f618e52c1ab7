/*
 * Shows the bundled HTML help, styled with the panel font, in a read-only scrolling pane above a
 * right-aligned Dismiss button. It must be built after Application.mainFrame is set, since the
 * constructor uses the frame as its owner and copies its background.
 */
package name.zalnozo.exifwasher

import java.awt.Component
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JScrollPane
import javax.swing.JTextPane
import javax.swing.ScrollPaneConstants
import javax.swing.UIManager
import javax.swing.text.html.HTMLEditorKit
import javax.swing.text.html.StyleSheet

class HelpDialog : JDialog(Application.mainFrame) {
    private val BW = 9
    private val BW2 = 2 * BW
    private val WIDTH = 640
    private val HEIGHT = 480
    private val dismissButton = JButton("Dismiss").apply {
        addActionListener { this@HelpDialog.isVisible = false }
    }
    private val helpPane : JScrollPane

    override fun setVisible(vis : Boolean) {
        // Each time the dialog opens, it scrolls back to the top, whatever position was left from
        // the last viewing.
        if (vis) helpPane.verticalScrollBar.run { value = minimum }
        super.setVisible(vis)
    }

    // Holds its own style sheet rather than changing the shared default one
    private class MyEditorKit : HTMLEditorKit() {
        private var _styleSheet : StyleSheet = getDefaultStyleSheet()
        override fun getStyleSheet() : StyleSheet { return _styleSheet }
        override fun setStyleSheet(sheet : StyleSheet) { _styleSheet = sheet }
        /**
         * Exposes the inherited sheet so that a replacement sheet can add it beneath its own
         * rules.
         */
        fun getDefaultStyleSheet() : StyleSheet { return super.getStyleSheet() }
    }

    init {
        val helpText = javaClass.getResourceAsStream("help.html").bufferedReader()
            .use { it.readText() }
        val pane = JTextPane().apply {
            val kit = MyEditorKit()
            val font = UIManager.getFont("Panel.font")
            if (font != null) {
                // The new sheet adds the body font rule on top of the default sheet, so the usual
                // HTML styles still apply. If no panel font is defined, the default sheet is used
                // unchanged.
                with(StyleSheet()) {
                    addRule("body { font-family: \"${font.family}\"; font-size: ${font.size}; }")
                    addStyleSheet(kit.getDefaultStyleSheet())
                    kit.setStyleSheet(this)
                }
            }
            // The kit is set before the text so that setText parses help.html as HTML through this
            // kit.
            editorKit = kit
            text = helpText
            isEditable = false
        }
        helpPane = JScrollPane(pane).apply {
            alignmentX = Component.CENTER_ALIGNMENT
            // With BW of 9, the pane's border is 18 on top and at the sides and 9 below. Together
            // with the button box's 9 on top, the pane and button are also 18 apart.
            addBorder(this, BorderFactory.createEmptyBorder(BW2, BW2, BW, BW2))
            verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
            horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
            preferredSize = Dimension(WIDTH, HEIGHT)
            background = Application.mainFrame.background
        }
        isVisible = false
        title = "Help"
        with(contentPane) {
            layout = BoxLayout(contentPane, BoxLayout.Y_AXIS)
            add(helpPane)
            val box = Box(BoxLayout.X_AXIS).apply {
                // This matches helpPane's alignment so that BoxLayout centres both children the
                // same way.
                alignmentX = Component.CENTER_ALIGNMENT
                border = BorderFactory.createEmptyBorder(BW, BW2, BW2, BW2)
                // The glue takes all the spare width, pushing the button to the right edge.
                add(Box.createHorizontalGlue())
                add(dismissButton)
            }
            add(box)
        }
        pack()
    }
}
