package name.zalnozo.exifwasher

import java.awt.Component
import java.awt.Container
import java.awt.Dialog
import java.awt.Window
import java.io.File
import javax.swing.AbstractButton
import javax.swing.JMenuItem
import javax.swing.SwingUtilities

/** Starts the program once per test JVM, as main() does, and waits for its main window. */
val started: Unit by lazy {
    // The lazy value runs main only once per JVM.
    main(arrayOf())
    waitFor("the main window") { Application.mainFrame.takeIf { it.isShowing } }
    Unit
}

fun <T> onEdt(block: () -> T): T {
    var result: Result<T>? = null
    // runCatching carries an exception or a failed assertion back to the test thread.
    SwingUtilities.invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
}

/** Asks probe on the event thread until it answers, for up to 20 seconds. */
fun <T : Any> waitFor(what: String, probe: () -> T?): T {
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        // A probe that throws counts as no answer yet.
        onEdt { runCatching(probe).getOrNull() }?.let { return it }
        // Polling every 50 ms gives about 400 tries.
        Thread.sleep(50)
    }
    throw AssertionError("timed out waiting for $what")
}

fun shownDialog(title: String): Dialog =
    waitFor("dialog \"$title\"") {
        // The first showing dialog with exactly this title.
        Window.getWindows().firstOrNull { it is Dialog && it.isShowing && it.title == title } as Dialog?
    }

/**
 * Depth first, each component before its children.
 */
fun Container.descendants(): List<Component> = components.flatMap { listOf(it) + ((it as? Container)?.descendants() ?: listOf()) }

inline fun <reified T> Container.all(): List<T> = descendants().filterIsInstance<T>()

/**
 * Throws NoSuchElementException when no button has that text.
 */
fun Container.button(text: String): AbstractButton = all<AbstractButton>().first { it.text == text }

/** Clicks later, so that a modal dialog the click opens does not hold up the test. */
fun clickLater(button: AbstractButton) = SwingUtilities.invokeLater { button.doClick() }

fun Container.clickLater(text: String) = clickLater(button(text))

fun menuItem(menu: String, item: String): JMenuItem =
    (Application.mainFrame.jMenuBar as MyMenuBar).getMenu(menu)!!.popupMenu.getItem(item)!!

/** A fresh folder under target/ holding a copy of the test JPEG under the given name. */
fun testPhoto(folder: String, name: String = "photo.jpg"): File {
    val dir = File("target/data/$folder").apply { deleteRecursively(); mkdirs() }
    return File(dir, name).apply { writeBytes(exifJpeg()) }.absoluteFile
}

fun exifJpeg(): ByteArray = Application::class.java.getResourceAsStream("exif.jpg")!!.readBytes()

/** The command that runs probe's main in a JVM of its own, on this test run's class path. */
fun probeCommand(probe: Class<*>, vararg args: String): List<String> {
    // The probe's, the program's and the Kotlin library's class path entries.
    val classPath = listOf(probe, Application::class.java, Unit::class.java)
        .joinToString(File.pathSeparator) { File(it.protectionDomain.codeSource.location.toURI()).path }
    // The same JDK as this test run.
    return listOf(File(System.getProperty("java.home"), "bin/java").path, "-cp", classPath, probe.name) + args
}
