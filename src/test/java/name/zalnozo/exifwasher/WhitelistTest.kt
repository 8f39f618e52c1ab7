/*
 * Checks how Whitelist matches and edits entries. A plain entry matches only its whole key, and an
 * entry ending in * matches any key that starts with the text before it. remove needs the entry as
 * written, and toString output parses back to the same list.
 */
package name.zalnozo.exifwasher

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WhitelistTest {
    @Test
    fun `exact names match whole, starred names as prefixes`() {
        val wl = Whitelist.parse("Exif.Image.Orientation, Exif.Photo.*")
        assertTrue(wl.contains("Exif.Image.Orientation"))
        // A longer key with the same start does not match a plain entry.
        assertFalse(wl.contains("Exif.Image.OrientationX"))
        // Neither equal to Orientation nor starting with "Exif.Photo.".
        assertFalse(wl.contains("Exif.Image"))
        assertTrue(wl.contains("Exif.Photo.ColorSpace"))
        assertFalse(wl.contains("Exif.Image.Make"))
    }

    @Test
    fun `remove takes out the entry of the same form only`() {
        val wl = Whitelist.parse("Exif.Photo.*,Exif.Photo.ColorSpace")
        assertTrue(wl.remove("Exif.Photo.*"))
        // With the starred entry gone, other Photo keys stop matching, while the exact ColorSpace
        // entry still matches.
        assertFalse(wl.contains("Exif.Photo.PixelXDimension"))
        assertTrue(wl.contains("Exif.Photo.ColorSpace"))
        // A second remove finds nothing and returns false.
        assertFalse(wl.remove("Exif.Photo.*"))
    }

    @Test
    fun `parse of toString gives the same entries`() {
        val wl = Whitelist().apply { add("Exif.Image.Orientation"); add("Exif.GPSInfo.*"); add("Exif.Photo.ColorSpace") }
        assertEquals(wl.toList(), Whitelist.parse(wl.toString()).toList())
        // toList is sorted, not in insertion order: GPSInfo comes first though it was added
        // second.
        assertEquals(listOf("Exif.GPSInfo.*", "Exif.Image.Orientation", "Exif.Photo.ColorSpace"), wl.toList())
    }
}
