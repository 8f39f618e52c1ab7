/*
 * Drives the Settings dialog from the File menu and reads back PROP_FILE to see what Save wrote.
 * openPreferences returns the shown dialog. addToWhitelist opens the Add dialog, types an entry
 * and confirms it. The tests check four things: blank entries are ignored; a saved whitelist
 * decides which rows a new WashDialog checks for deletion; Restore All Defaults writes the
 * DPROPERTIES values; and Cancel drops unsaved changes.
 */
package name.zalnozo.exifwasher

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Dialog
import java.util.Properties
import javax.swing.JList
import javax.swing.JTextField

class PreferencesIT {
    private fun openPreferences(): Dialog {
        onEdt { menuItem("File", "Preferences…").doClick() }
        return shownDialog("Settings")
    }

    /**
     * Loads PROP_FILE afresh on each call, so it sees what the latest Save wrote.
     */
    private fun saved() = Properties().apply { PROP_FILE.reader().use { load(it) } }

    /**
     * A set, so the order of saved entries doesn't matter.
     */
    private fun savedWhitelist() = Whitelist.parse(saved().getProperty("whitelist")).toList().toSet()

    private fun addToWhitelist(settings: Dialog, entry: String) {
        onEdt { settings.button("Add").doClick() }
        val add = shownDialog("Add Item to Whitelist")
        onEdt {
            add.all<JTextField>().single().text = entry
            add.button("Add").doClick()
        }
    }

    @Test
    fun `whitelist Add and Delete, saved, set the next wash's Delete defaults`() {
        started
        val settings = openPreferences()
        val list = onEdt { settings.all<JList<String>>().single() }
        val size = onEdt { list.model.size }
        // An entry of spaces alone must leave the list size unchanged.
        addToWhitelist(settings, "   ")
        assertEquals(size, onEdt { list.model.size })
        addToWhitelist(settings, "Exif.Image.Model")
        addToWhitelist(settings, "Exif.Image.Make")
        onEdt {
            // Delete acts on the selected entry; false means the list is not scrolled to it.
            list.setSelectedValue("Exif.Image.Make", false)
            settings.button("Delete").doClick()
            settings.button("Save").doClick()
        }
        assertTrue("Exif.Image.Model" in savedWhitelist())
        assertFalse("Exif.Image.Make" in savedWhitelist())

        onEdt { WashDialog().wash(testPhoto("preferences")) }
        val wash = shownDialog("Washing: photo.jpg") as WashDialog
        onEdt {
            // Maps each key in column 1 to its Delete box in column 0. A whitelisted key starts
            // unchecked; a key removed from the list starts checked.
            val deleteOf = (0 until wash.myTable.rowCount).associate { wash.myTable.getValueAt(it, 1) to wash.myTable.getValueAt(it, 0) }
            assertEquals(false, deleteOf["Exif.Image.Model"])
            assertEquals(true, deleteOf["Exif.Image.Make"])
            wash.button("Cancel").doClick()
        }
    }

    @Test
    fun `Restore All Defaults then Save writes the defaults`() {
        started
        var settings = openPreferences()
        addToWhitelist(settings, "Exif.Image.Artist")
        onEdt {
            // Selecting "Output to:" turns outputToInputDir off, which Save writes as "false".
            settings.button("Output to:").doClick()
            settings.button("Save").doClick()
        }
        assertEquals("false", saved().getProperty("outputToInputDir"))
        settings = openPreferences()
        onEdt {
            settings.button("Restore All Defaults").doClick()
            settings.button("Save").doClick()
        }
        assertEquals("true", saved().getProperty("outputToInputDir"))
        // The defaults whitelist from DPROPERTIES must replace the earlier Artist entry, and the
        // live dialog's flag must follow the restored value.
        assertEquals(Whitelist.parse(DPROPERTIES.getProperty("whitelist")).toList().toSet(), savedWhitelist())
        assertTrue(Application.settingsDialog.outputToInputDir)
    }

    @Test
    fun `Cancel leaves the output settings as they were saved`() {
        started
        val settings = openPreferences()
        val before = Application.settingsDialog.outputToInputDir
        // Picks the radio button that is not selected now, so clicking it is a real change for
        // Cancel to throw away.
        val other = if (before) "Output to:" else "Output to directory containing input file."
        onEdt {
            settings.button(other).doClick()
            settings.button("Cancel").doClick()
        }
        assertEquals(before, Application.settingsDialog.outputToInputDir)
        // The same dialog object is checked: after Cancel, the clicked button must be deselected
        // again.
        assertFalse(onEdt { settings.button(other).isSelected })
    }
}
