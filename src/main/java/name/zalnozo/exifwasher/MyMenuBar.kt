/*
 * Builds the main window's menu bar. The File menu's Wash item lets the user pick several files
 * and hands each one to a new WashDialog. The Help menu opens the help dialog. On the Mac,
 * Preferences, Quit and About are left out here because setMacMenus wires them into the
 * application menu. On other systems they are added to File and Help with their own actions.
 */
package name.zalnozo.exifwasher

import java.awt.event.KeyEvent
import java.util.logging.Level
import javax.swing.JFileChooser
import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.JMenuItem

class MyMenuBar : JMenuBar() {
    /**
     * Finds a top-level menu by its exact title, or returns null.
     */
    fun getMenu(name: String) : JMenu? {
        for (element in subElements) {
            if ((element.component as? JMenu)?.text == name) {
                return element.component as? JMenu
            }
        }

        return null
    }

    fun doWash() {
        val fc = JFileChooser()
        fc.isMultiSelectionEnabled = true
        val status = fc.showOpenDialog(Application.mainFrame)

        // Cancel or an error in the chooser leaves nothing to do. Otherwise each selected file is
        // passed, in turn, to its own new WashDialog.
        if (status == JFileChooser.APPROVE_OPTION) {
            for (file in fc.selectedFiles) {
                val dialog = WashDialog()

                dialog.wash(file)
            }
        }
    }

    init {
        //  File menu
        add(JMenu("File").also {
            val item = JMenuItem("Wash…")
            item.addActionListener { doWash() }
            item.makeShortcut(KeyEvent.VK_W)
            it.add(item)

            //  On the Mac these live in the application menu instead
            if (OS.type != OS.MAC) {
                val prefs = JMenuItem("Preferences…")
                prefs.addActionListener { Application.settingsDialog.isVisible = true }
                prefs.makeShortcut(KeyEvent.VK_COMMA)
                it.add(prefs)

                val quit = JMenuItem("Quit")
                quit.addActionListener {
                    LOGGER.log(Level.INFO, "execution complete")
                    // Ends the JVM at once with status 0, without closing any window first.
                    System.exit(0)
                }
                quit.makeShortcut(KeyEvent.VK_Q)
                it.add(quit)
            }
        })

        //  Help menu
        add(JMenu("Help").also {
            if (OS.type != OS.MAC) {
                // The Mac builds About itself through setMacMenus, so the item is added only on
                // other systems; Help is added on all systems.
                val item = JMenuItem("About ${Application.MYNAME}…")
                item.addActionListener { showAboutDialog() }
                it.add(item)
            }

            val item = JMenuItem("${Application.MYNAME} Help…")
            item.addActionListener { Application.helpDialog.isVisible = true }
            it.add(item)
        })
    }
}
