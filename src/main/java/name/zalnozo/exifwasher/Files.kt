/*
 * Works out per-platform folders for settings and the log, then builds the shared settings and a
 * file-backed logger. Top-level values initialise in source order, so each folder path exists
 * before the code that uses it. PROPERTIES makes its folder and an empty file if needed before
 * reading it as UTF-8. LOGGER makes its folder before the FileHandler opens the log.
 */
package name.zalnozo.exifwasher

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Properties
import java.util.logging.FileHandler
import java.util.logging.Level
import java.util.logging.Logger
import java.util.logging.SimpleFormatter

private const val SHORTNAME = "exifwasher"
private val LONGNAME = "name.zalnozo." + SHORTNAME
private val HOME = System.getenv("HOME")

fun joinPath(base : String, vararg rest : String) : File {
    // Each part is nested under the File built so far, so joinPath("/a", "b", "c") gives /a/b/c.
    // With no parts the result is File(base).
    return rest.fold<String, File>(File(base), { a, v -> File(a, v) })
}

private fun makeIfNeeded(file : File) : Boolean {
    return file.exists() || file.mkdirs()
}

val PF_DIR = when (OS.type) {
    OS.MAC -> joinPath(HOME, "Library", "Application Support", LONGNAME)
    OS.WINDOWS -> joinPath(System.getenv("APPDATA"), LONGNAME)
    else -> joinPath(HOME, ".$SHORTNAME")
}
val LF_DIR = when (OS.type) {
    OS.MAC -> joinPath(HOME, "Library", "Application Support", LONGNAME)
    OS.WINDOWS -> joinPath(System.getenv("LOCALAPPDATA"), LONGNAME)
    else -> joinPath(HOME, ".$SHORTNAME")
}
val PROP_FILE = File(PF_DIR, "$SHORTNAME.properties")
val LOG_FILE = File(LF_DIR, "$SHORTNAME.log")
val CHARSET = "UTF-8"
val DPROPERTIES = Properties().apply({
    OS::class.java.getResourceAsStream("default.properties").use({ load(it) })
})
/**
 * Keys missing from the user's file fall back to the bundled defaults through the Properties
 * default chain.
 */
val PROPERTIES = Properties(DPROPERTIES).apply({
    makeIfNeeded(PF_DIR)
    PROP_FILE.createNewFile()
    BufferedReader(InputStreamReader(FileInputStream(PROP_FILE), CHARSET)).use({ load(it) })
})
val LOGGER = run({
    System.setProperty("java.util.logging.SimpleFormatter.format",
            "%1\$tFT%1\$tT%1\$tz %2\$s%n%4\$s: %5\$s%6\$s%n")
    makeIfNeeded(LF_DIR)
    Logger.getLogger(LONGNAME).apply({
        addHandler(FileHandler(LOG_FILE.toString()).apply { formatter = SimpleFormatter() })
        level = Level.CONFIG
        // Records go only to the log file, not also through the parent handlers.
        useParentHandlers = false
    })
})
