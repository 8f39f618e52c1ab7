/*
 * Main window that takes lists of files dropped onto it and hands each file to a new WashDialog.
 * Closing the window ends the program. A drop without the platform file-list flavour is refused,
 * and so is one whose data can't be read. Once every file has been handed on, the drop returns
 * true.
 */
package name.zalnozo.exifwasher

import java.awt.Dimension
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.UnsupportedFlavorException
import java.awt.event.WindowEvent
import java.awt.event.WindowListener
import java.io.File
import java.io.IOException
import java.util.logging.Level
import javax.imageio.ImageIO
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.TransferHandler

class MainFrame : JFrame(Application.MYNAME) {
    val WIDTH = 512
    val HEIGHT = 384

    private class KillIt : WindowListener {
        override fun windowClosing(e : WindowEvent) {
            LOGGER.log(Level.INFO, "execution complete")
            // It logs first, because System.exit ends the whole process and nothing after it runs.
            System.exit(0)
        }
        override fun windowActivated(e : WindowEvent) { }
        override fun windowClosed(e : WindowEvent) { }
        override fun windowDeactivated(e : WindowEvent) { }
        override fun windowDeiconified(e : WindowEvent) { }
        override fun windowIconified(e : WindowEvent) { }
        override fun windowOpened(e : WindowEvent) { }
    }

    private class MyTransferHandler : TransferHandler() {
        override fun canImport(support: TransferSupport) : Boolean {
            return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
        }

        override fun importData(support: TransferSupport) : Boolean {
            if (!canImport(support)) return false
            val files : List<File>
            try {
                files = support.transferable.getTransferData(DataFlavor.javaFileListFlavor) as List<File>
            } catch (e : UnsupportedFlavorException) { return false
            } catch (e : IOException) { return false }
            for (file in files) {
                // A new WashDialog is made for each file. If three files are dropped, wash runs
                // three times, on three instances, one after another.
                WashDialog().wash(file)
            }
            return true
        }
    }

    init {
        if (OS.type != OS.MAC) iconImage = ImageIO.read(javaClass.getResourceAsStream("icon_48x48.png"))
        val label = JLabel("Drag image files into this window or choose File… Wash from menu.").apply {
            horizontalAlignment = JLabel.CENTER
            verticalAlignment = JLabel.CENTER
        }
        contentPane.add(label)
        preferredSize = Dimension(WIDTH, HEIGHT)
        transferHandler = MyTransferHandler()
        pack()
        addWindowListener(KillIt())
    }
}
