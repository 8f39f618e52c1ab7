package name.zalnozo.exifwasher.exiv2

import java.io.File
import java.io.IOException
import java.util.jar.JarFile
import java.util.logging.Level

import javax.swing.JOptionPane

import name.zalnozo.exifwasher.Application
import name.zalnozo.exifwasher.LF_DIR
import name.zalnozo.exifwasher.LOGGER
import name.zalnozo.exifwasher.OS

/**
 * Finds, writes out, and links to the binaries required by the program with the appropriate
 * suffix for the platform.
 */
object Initialize {
  private var initialized = false

  // Synchronized because washes call this from worker threads at once (several dropped files), and
  // one must not load a library while another is still writing it out.
  @Synchronized
  fun libraries() {
    // Later calls return at once; the flag is set only after both libraries load.
    if (initialized) { return }

    val (subdir, pfx, ext) = when(OS.type) {
      OS.UNIX -> Triple("linux", "lib", ".so")
      OS.MAC -> Triple("mac", "lib", ".dylib")
      OS.WINDOWS -> Triple("windows", "", ".dll")
      OS.OTHER -> throw RuntimeException("unsupported OS!")
    }

    val myJar = JarFile(File(Initialize::class.java.protectionDomain.codeSource.location.toURI()))

    // exiv2 is loaded before jni, which is the order these two loads happen in.
    for (base in arrayOf("exiv2", "jni")) {
      val eBase = "$pfx$base$ext"
      val sPath = "name/zalnozo/exifwasher/binaries/$subdir/$eBase"
      val source = myJar.getJarEntry(sPath)
      if (source == null) {
        // die ends the process, so source is never null past this point.
        die("$sPath not found in jar")
      }
      val target = File(LF_DIR, eBase)
      val tPath = target.absolutePath
      // recreate binaries only if they're not there or are older than the copies in the jar
      try {
        // A missing copy, or one older than the jar entry, is rewritten.
        if (!target.exists() || target.lastModified() < source.time) {
          myJar.getInputStream(source).use { sfp ->
            target.outputStream().use { tfp ->
              sfp.copyTo(tfp)
            }
          }
          target.setExecutable(true)
          // Setting the copy's time to the entry's time means an unchanged jar is not extracted
          // again next run.
          target.setLastModified(source.time)
        }
      } catch (e: IOException) {
        LOGGER.log(Level.SEVERE, "unable to create $tPath", e)
        // A partly written copy would be newer than the jar entry and so never be rewritten.
        target.delete()
        die("unable to create $tPath: ${e.message ?: "I/O error"}")
      }
      // load the binaries
      try {
        System.load(tPath)
      } catch (e: UnsatisfiedLinkError) {
        LOGGER.log(Level.SEVERE, "unable to link $tPath", e)
        die("unable to link $tPath: ${e.message ?: "unsatisfied link"}")
      }
    }
    myJar.close()
    initialized = true
  }

  private fun die(message: String) {
    // The error is shown to the user first, then logged, then the process exits with status 1.
    JOptionPane.showMessageDialog(Application.mainFrame,
                                  "A fatal error occurred in initialization:\n$message",
                                  "Error",
                                  JOptionPane.ERROR_MESSAGE)
    LOGGER.log(Level.SEVERE, "aborted due to fatal error")
    @Suppress("CallToSystemExit")
    System.exit(1)
  }
}
