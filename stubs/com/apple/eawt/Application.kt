// STAND-IN, not the real API: com.apple.eawt is the macOS application-menu API, which no JDK or
// registry here serves. It holds only the members that Osdep.kt's setMacMenus() calls, and keeps
// what it is given; there is no application menu here to show them.
package com.apple.eawt

fun interface AboutHandler {
    fun handleAbout()
}

fun interface PreferencesHandler {
    fun handlePreferences()
}

enum class QuitStrategy {
    CLOSE_ALL_WINDOWS
}

class Application private constructor() {
    internal var heldAboutHandler: AboutHandler? = null
    internal var heldPreferencesHandler: PreferencesHandler? = null
    internal var heldQuitStrategy: QuitStrategy? = null

    /**
     * Only stored here; the real class installs it in the macOS menu.
     */
    fun setAboutHandler(handler: AboutHandler) {
        heldAboutHandler = handler
    }

    fun setPreferencesHandler(handler: PreferencesHandler) {
        heldPreferencesHandler = handler
    }

    fun setQuitStrategy(strategy: QuitStrategy) {
        heldQuitStrategy = strategy
    }

    companion object {
        private val application = Application()

        @JvmStatic
        fun getApplication(): Application = application
    }
}
