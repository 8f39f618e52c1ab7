/*
 * Shows the plain, modal About box over the main frame; both the Help menu and the Mac application
 * menu open it.
 */
package name.zalnozo.exifwasher

import javax.swing.JOptionPane

fun showAboutDialog() {
    JOptionPane.showMessageDialog(Application.mainFrame,
            "\nJpegWasher\u2014Privacy for your photos.\n" +
                    "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a9 MMXX, Jane Q. Sample\n",
            "About JpegWasher",
            JOptionPane.PLAIN_MESSAGE)
}
