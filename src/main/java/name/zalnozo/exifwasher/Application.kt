/*
 * Creates the main frame, its menu bar and both dialogs, then shows the frame. The frame is
 * assigned first because HelpDialog reads Application.mainFrame while it is being built.
 */
package name.zalnozo.exifwasher

import javax.swing.UIManager

object Application {
    val MYNAME : String = "JpegWasher"
    var mainFrame : MainFrame by setOnce()
    var settingsDialog : SettingsDialog by setOnce()
    var helpDialog : HelpDialog by setOnce()

    fun initialize() {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName())
        mainFrame = MainFrame()
        mainFrame.setJMenuBar(MyMenuBar())
        setMacMenus()
        settingsDialog = SettingsDialog()
        helpDialog = HelpDialog()
        mainFrame.setVisible(true)
    }
}
