/*
 * Wires the Mac application menu's About and Preferences items to the same actions as the other
 * menus, and makes Quit close all windows.
 */
package name.zalnozo.exifwasher

import com.apple.eawt.QuitStrategy

fun setMacMenus() {
    com.apple.eawt.Application.getApplication().apply {
        setAboutHandler { showAboutDialog() }
        setPreferencesHandler { Application.settingsDialog.isVisible = true }
        setQuitStrategy(QuitStrategy.CLOSE_ALL_WINDOWS)
    }
}
