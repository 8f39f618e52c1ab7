/*
 * Exercises the exiv2 binding. Image reads keys with typed, printed values, erase plus store
 * rewrites the file, and bad files or keys throw Exiv2Exception. The last test runs ExtractProbe
 * twice in a child JVM, with HOME pointed at one fresh folder. The first run has a shell file size
 * limit, so writing the libraries fails; the second has none. Exit status 1 and then 0 shows that
 * the failed run left nothing that the second run took for a finished library.
 */
package name.zalnozo.exifwasher

import name.zalnozo.exifwasher.exiv2.ExifData
import name.zalnozo.exifwasher.exiv2.Exiv2Exception
import name.zalnozo.exifwasher.exiv2.Image
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File
import java.util.concurrent.TimeUnit

/** Run in a JVM of its own by Exiv2IT: starts the program and reads a photo, which loads the libraries. */
object ExtractProbe {
    @JvmStatic
    fun main(args: Array<String>) {
        started
        // The read runs on its own thread so that main can watch for the error dialog meanwhile. A
        // read that returns ends the process with status 0.
        Thread { Image(args[0]).metadata; System.exit(0) }.start()
        // An extraction that fails shows a fatal error; OK ends the process with status 1.
        shownDialog("Error").clickLater("OK")
        // Keeps main from returning until the reader thread or the error dialog ends the process;
        // the test's 60-second wait bounds this.
        Thread.sleep(10_000)
    }
}

class Exiv2IT {
    /**
     * The ten keys the bundled test JPEG carries; the other tests compare against this set.
     */
    private val all = setOf("Exif.Image.Make", "Exif.Image.Model", "Exif.Image.Orientation", "Exif.Image.ExifTag",
            "Exif.Photo.DateTimeOriginal", "Exif.Image.GPSTag", "Exif.GPSInfo.GPSLatitudeRef",
            "Exif.GPSInfo.GPSLatitude", "Exif.GPSInfo.GPSLongitudeRef", "Exif.GPSInfo.GPSLongitude")

    @Test
    fun `reads every key with its type and printed value, from libraries extracted into the settings folder`() {
        val m = Image(testPhoto("exiv2-read").path).metadata
        assertEquals(all, m.keys.toSet())
        assertEquals(ExifData.Value("Ascii", "Acme"), m["Exif.Image.Make"])
        // Orientation is a Short whose printed value is the text "top, left", not the number.
        assertEquals(ExifData.Value("Short", "top, left"), m["Exif.Image.Orientation"])
        assertEquals("Rational", m["Exif.GPSInfo.GPSLatitude"].type)
        // After the first read, both libraries must be on disk in LF_DIR.
        assertTrue(File(LF_DIR, "libexiv2.so").isFile && File(LF_DIR, "libjni.so").isFile)
    }

    @Test
    fun `erase and store take out that key and keep the others`() {
        val photo = testPhoto("exiv2-erase")
        // erase changes only the loaded metadata and store writes it back; a fresh Image re-reads
        // the file to prove it.
        Image(photo.path).apply { metadata.erase("Exif.Image.Make"); store() }
        assertEquals(all - "Exif.Image.Make", Image(photo.path).metadata.keys.toSet())
    }

    @Test
    fun `errors become Exiv2Exception`() {
        val photo = testPhoto("exiv2-errors")
        val text = File(photo.parentFile, "x.jpg").apply { writeText("not an image") }
        assertThrows<Exiv2Exception> { Image(text.path) }
        assertThrows<Exiv2Exception> { Image(File(photo.parentFile, "missing.jpg").path) }
        val m = Image(photo.path).metadata
        // A key the photo lacks throws instead of giving null, and so does erasing an unknown key;
        // afterwards m still answers.
        assertThrows<Exiv2Exception> { m["Exif.Image.Artist"] }
        assertThrows<Exiv2Exception> { m.erase("No.Such.Key") }
        assertFalse(m.keys.isEmpty())
    }

    @Test
    fun `an extraction cut short by a write error leaves no partial library, so the next start extracts it again`() {
        // Both runs share this HOME, so the second finds whatever the first left in its settings
        // folder.
        val home = File("target/home/extract").absoluteFile.apply { deleteRecursively(); mkdirs() }
        val java = probeCommand(ExtractProbe::class.java, testPhoto("exiv2-extract").path)
        // The first run may write files of at most 400 blocks, well short of libexiv2.
        for ((limit, status) in listOf("400" to 1, "unlimited" to 0)) {
            // ulimit runs in the shell, then exec "$@" replaces the shell with java, so the limit
            // binds the JVM; the trailing "sh" becomes $0 and the java command fills $@.
            val process = ProcessBuilder(listOf("sh", "-c", "ulimit -f $limit && exec \"$@\"", "sh") + java)
                .inheritIO().apply { environment()["HOME"] = home.path }.start()
            assertTrue(process.waitFor(60, TimeUnit.SECONDS))
            assertEquals(status, process.exitValue(), "file size limit $limit")
        }
    }
}
