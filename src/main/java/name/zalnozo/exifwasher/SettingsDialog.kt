/*
 * Provides the Settings dialog, which edits where washed files are written and which whitelist
 * entries apply, and saves both to the properties file. Saved values come from PROPERTIES and
 * defaults from DPROPERTIES, both read at construction. The widgets can be edited freely, but only
 * Save copies them back into the fields and writes the file. Cancel resets the widgets to the last
 * saved values. Restore All Defaults loads the defaults into the widgets without saving. The
 * whitelist is shown through a sorted list model, and a small reusable Add dialog inserts into it.
 */
package name.zalnozo.exifwasher

import java.awt.Component
import java.awt.Dimension
import java.awt.Toolkit
import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.Properties
import java.util.logging.Level
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JFileChooser
import javax.swing.JList
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JRadioButton
import javax.swing.JScrollPane
import javax.swing.JTabbedPane
import javax.swing.JTextField
import javax.swing.ListModel
import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

/**
 * An alias taken once when this file's top-level values are initialized; the constructor reads
 * through it and Save writes through it.
 */
private val _PROPS = PROPERTIES

/**
 * A missing key and an empty value are treated alike: both return default, so an empty outputTo
 * falls back to the home folder.
 */
fun Properties.getNotEmpty(key: String, default: String): String {
    val ret = getProperty(key)
    return if (ret.isNullOrEmpty()) default else ret
}

/**
 * Caps the maximum height at the preferred height, so a BoxLayout cannot stretch c vertically; the
 * maximum width is left unchanged.
 */
fun noTaller(c: JComponent) = with(c) {
    maximumSize = Dimension(maximumSize.width, preferredSize.height)
}

/**
 * A dialog for application settings.
 */
class SettingsDialog : JDialog(Application.mainFrame) {
  /**
   * Padding in pixels used throughout the layout; BW2 is the wider gap, 18 px.
   */
  protected val BW = 9
  protected val BW2 = BW * 2

  /**
   * The saved output folder; it changes only on Save, never while the text field is being edited.
   */
  val outputTo: String
    get() = _outputTo

  /**
   * The user's home folder is the fallback output folder for both the saved settings and the
   * defaults.
   */
  private var homeDir = System.getProperty("user.home")
  protected var _outputTo = _PROPS.getNotEmpty("outputTo", homeDir)
  /**
   * The _d fields hold the defaults from DPROPERTIES; only Restore All Defaults reads them.
   */
  protected var _dOutputTo = DPROPERTIES.getNotEmpty("outputTo", homeDir)
  /**
   * String.toBoolean gives true only for "true" in any letter case; a missing key or any other
   * text reads as false.
   */
  protected var _outputToInputDir = _PROPS.getProperty("outputToInputDir", "false").toBoolean()
  protected var _dOutputToInputDir = DPROPERTIES.getProperty("outputToInputDir", "false").toBoolean()

  val outputToInputDir: Boolean
    get() = _outputToInputDir

  /**
   * The saved whitelist; each Save replaces it with a new object rather than changing it in place.
   */
  protected var _whitelist: Whitelist
    = Whitelist.parse(_PROPS.getProperty("whitelist", ""))
  val whitelist: Whitelist
    get() = _whitelist
  protected val _oWhitelist: Whitelist = _whitelist.clone()
  protected val _dWhitelist: Whitelist
    = Whitelist.parse(DPROPERTIES.getProperty("whitelist", ""))

  protected val outputToButton: JRadioButton
  protected val outputToInputButton: JRadioButton
  protected val buttonGroup: ButtonGroup
  protected val outputToText: JTextField
  protected val outputToChooser: JFileChooser
  protected val changeOutputTo: JButton
  protected val restoreButton: JButton
  protected val cancelButton: JButton
  protected val saveButton: JButton
  protected val wlSelectorModel: WhiteListModel
  protected val wlSelector: JList<String>
  protected val wlAddButton: JButton
  protected val wlDeleteButton: JButton
  protected val wlAddDialog: WLAddDialog

  protected fun setOutputOpts(toSpecific: Boolean) {
    // When toSpecific is true, output is to go to the chosen folder, so Change is usable. The
    // choice itself, like the folder, takes effect on Save.
    changeOutputTo.isEnabled = toSpecific
  }
  /**
   * This rebuilds the whitelist and the output settings from what the dialog currently shows, so
   * changes made in the dialog take effect only on Save.
   */
  protected fun writeProperties() {
    _outputToInputDir = outputToInputButton.isSelected
    _outputTo = outputToText.text
    // Builds a new Whitelist from the model's sorted entries instead of handing over the model's
    // own list.
    val whitelist = Whitelist()
    for (it in wlSelectorModel.toList()) {
      whitelist.add(it)
    }
    _whitelist = whitelist
    // The in-memory properties are updated before the write, so they keep the new values for this
    // run even if writing the file fails.
    _PROPS.setProperty("outputTo", outputTo)
    _PROPS.setProperty("outputToInputDir", outputToInputDir.toString())
    _PROPS.setProperty("whitelist", whitelist.toString())
    try {
      // Rewrites PROP_FILE in full using CHARSET; use closes the writer even when store throws.
      BufferedWriter(OutputStreamWriter(FileOutputStream(PROP_FILE), CHARSET)).use {
        _PROPS.store(it, null)
      }
    } catch (e: IOException) {
      // Only an IOException is caught here: it is logged and reported, the fields keep the new
      // values, and nothing is retried.
      LOGGER.log(Level.SEVERE, "unable to write settings", e)
      JOptionPane.showMessageDialog(Application.mainFrame,
        "Unable to write settings.", "Error", JOptionPane.ERROR_MESSAGE)
    }
  }
  /**
   * Loads the given values into the widgets only; the fields and the file stay unchanged until
   * Save. The Change button follows the radio choice, as it does in setOutputOpts.
   */
  protected fun restore(outputToInput: Boolean, output: String, wl: Whitelist) {
    outputToButton.isSelected = !outputToInput
    changeOutputTo.isEnabled = !outputToInput
    outputToText.text = output
    outputToInputButton.isSelected = outputToInput
    // The model copies wl's entries into its own storage and sorts them.
    wlSelectorModel.reset(wl.toList())
    validate()
  }

  init {
    // Exactly one of the two radio buttons starts selected, matching the saved flag; the
    // ButtonGroup keeps it that way afterwards.
    outputToButton = JRadioButton("Output to:", !outputToInputDir)
    outputToButton.addActionListener { setOutputOpts(outputToButton.isSelected) }
    noTaller(outputToButton)
    outputToInputButton = JRadioButton("Output to directory containing input file.", outputToInputDir)
    // Both listeners pass "is a specific folder chosen?" to setOutputOpts, so either click leaves
    // Change enabled only when outputToButton is selected.
    outputToInputButton.addActionListener { setOutputOpts(!outputToInputButton.isSelected) }
    noTaller(outputToInputButton)
    buttonGroup = ButtonGroup()
    buttonGroup.add(outputToButton)
    buttonGroup.add(outputToInputButton)
    outputToText = JTextField(outputTo, 40)
    outputToText.isEditable = false    // it should only be edited when the file chooser window opens
    noTaller(outputToText)
    // The chooser starts in the saved folder and lets the user pick only directories.
    outputToChooser = JFileChooser(outputToText.text)
    outputToChooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
    changeOutputTo = JButton("Change")
    changeOutputTo.addActionListener {
      val status = outputToChooser.showOpenDialog(this)
      if (status == JFileChooser.APPROVE_OPTION) {
        val selectedFile = outputToChooser.selectedFile
        // The canonical path resolves "." and ".." parts; until Save, the new folder exists only
        // in the text field.
        outputToText.text = selectedFile.canonicalPath
      }
    }
    changeOutputTo.isEnabled = !outputToInputDir
    restoreButton = JButton("Restore All Defaults")
    // Loads the defaults into the widgets only; the user must still press Save to keep them.
    restoreButton.addActionListener { restore(_dOutputToInputDir, _dOutputTo, _dWhitelist) }
    cancelButton = JButton("Cancel")
    cancelButton.addActionListener {
      isVisible = false
      // Discards unsaved edits by loading the saved fields back into the widgets, so the dialog
      // shows the saved state when it is reopened.
      restore(outputToInputDir, outputTo, whitelist)
    }
    saveButton = JButton("Save")
    saveButton.addActionListener {
      isVisible = false
      // The widgets keep their values while hidden, so writeProperties still reads what the user
      // set.
      writeProperties()
    }

    //
    // white list items
    wlSelectorModel = WhiteListModel(whitelist.toList())
    wlSelector = JList<String>().apply {
      visibleRowCount = 6
      model = wlSelectorModel
      clearSelection()
      // This listener reads wlDeleteButton, which is assigned further down. It works because it
      // fires only on selection changes, and it is added after clearSelection.
      addListSelectionListener { wlDeleteButton.isEnabled = !isSelectionEmpty }
    }
    wlAddButton = JButton("Add").apply {
      // wlAddDialog is assigned later in init; the listener reads it only when clicked, after
      // construction.
      addActionListener { wlAddDialog.isVisible = true }
    }
    wlDeleteButton = JButton("Delete").apply {
      addActionListener {
        val toDelete = wlSelector.selectedIndices
        // remove from the end so earlier removals don't shift later indices
        for (it in toDelete.reversed()) {
          wlSelectorModel.removeAt(it)
        }
        // Delete stays disabled until the user selects rows again.
        isEnabled = false
      }
      // Starts disabled because the list begins with nothing selected.
      isEnabled = false
    }

    //
    // the add dialog
    wlAddDialog = WLAddDialog(this)

    //
    // let's get started with the layout
    title = "Settings"
    val contentPane = getContentPane()
    contentPane.layout = BoxLayout(contentPane, BoxLayout.Y_AXIS)
    val tabPane = JTabbedPane()
    val outputLayout = JPanel()
    outputLayout.border = BorderFactory.createEmptyBorder(BW, BW, BW, BW)
    outputLayout.layout = BoxLayout(outputLayout, BoxLayout.Y_AXIS)
    val outputSelector1 = Box(BoxLayout.X_AXIS).apply {
      alignmentX = Component.LEFT_ALIGNMENT
      border = BorderFactory.createEmptyBorder(BW, BW, 0, BW)
      add(outputToInputButton)
      add(Box.createHorizontalGlue())
      pack()
      // Keeps the row at its preferred height so the vertical BoxLayout does not spread it out.
      noTaller(this)
    }
    outputLayout.add(outputSelector1)
    val outputSelector2 = Box(BoxLayout.X_AXIS).apply {
      alignmentX = Component.LEFT_ALIGNMENT
      border = BorderFactory.createEmptyBorder(BW, BW, 0, BW)
      add(outputToButton)
      add(Box.createHorizontalStrut(BW2))
      add(outputToText)
      add(Box.createHorizontalGlue())
      pack()
      noTaller(this)
    }
    outputLayout.add(outputSelector2)
    val outputSelector3 = Box(BoxLayout.X_AXIS).apply {
      alignmentX = Component.LEFT_ALIGNMENT
      border = BorderFactory.createEmptyBorder(0, BW, BW, BW)
      add(Box.createHorizontalGlue())
      add(changeOutputTo)
      pack()
      noTaller(this)
    }
    outputLayout.add(outputSelector3)
    // The glue takes up any extra height, so the three rows stay at the top of the tab.
    outputLayout.add(Box.createVerticalGlue())
    tabPane.addTab("Folders", outputLayout)
    val whitelistLayout = JPanel()
    whitelistLayout.border = BorderFactory.createEmptyBorder(BW, BW, BW, BW)
    whitelistLayout.layout = BoxLayout(whitelistLayout, BoxLayout.Y_AXIS)
    val wlView = JScrollPane(wlSelector)
    wlView.alignmentX = Component.CENTER_ALIGNMENT
    addBorder(wlView, BorderFactory.createEmptyBorder(BW, BW, BW, BW))
    // The vertical bar is always shown, so the list's width does not change as entries are added;
    // the horizontal bar is never shown.
    wlView.verticalScrollBarPolicy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS
    wlView.horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
    whitelistLayout.add(wlView)
    whitelistLayout.add(Box.createVerticalGlue())
    val buttonWrapper = Box(BoxLayout.X_AXIS).apply {
      alignmentX = Component.CENTER_ALIGNMENT
      border = BorderFactory.createEmptyBorder(BW, BW, BW, BW)
      add(Box.createHorizontalGlue())
      add(wlAddButton)
      add(Box.createHorizontalGlue())
      add(wlDeleteButton)
      add(Box.createHorizontalGlue())
    }
    whitelistLayout.add(buttonWrapper)
    tabPane.addTab("Whitelist", whitelistLayout)
    contentPane.add(tabPane)
    val buttonRow = Box(BoxLayout.X_AXIS).apply {
      border = BorderFactory.createEmptyBorder(BW, BW2, BW2, BW2)
      add(restoreButton)
      add(Box.createHorizontalGlue());
      add(cancelButton)
      add(Box.createHorizontalStrut(BW2))
      add(saveButton)
    }
    contentPane.add(buttonRow)

    pack()
    // The dialog cannot be shrunk below its packed size.
    minimumSize = size
  }

  /**
   * A small dialog for typing one whitelist entry. It is reused, so both buttons clear the field
   * before hiding it. The entry goes straight into the parent's model and takes effect only when
   * the parent dialog is saved.
   */
  protected class WLAddDialog(parent: SettingsDialog) : JDialog(parent) {
    private val BW = parent.BW
    private val BW2 = parent.BW2
    private val toAdd: JTextField
    private val cancelButton: JButton
    private val addButton: JButton

    init {
      toAdd = JTextField(40)
      toAdd.alignmentX = Component.CENTER_ALIGNMENT
      addBorder(toAdd, BorderFactory.createEmptyBorder(BW, BW, BW, BW))
      cancelButton = JButton("Cancel")
      cancelButton.addActionListener {
        toAdd.text = ""
        isVisible = false
      }
      addButton = JButton("Add")
      addButton.addActionListener {
        // Surrounding spaces are trimmed, so " abc " becomes "abc". Text made only of spaces
        // becomes empty, so it just beeps and adds nothing.
        val newItem = toAdd.text?.trim()
        if (newItem.isNullOrEmpty())
          Toolkit.getDefaultToolkit().beep()
        else
          parent.wlSelectorModel.add(newItem)
        toAdd.text = ""
        isVisible = false
      }
      title = "Add Item to Whitelist"
      val container = getContentPane()
      container.layout = BoxLayout(container, BoxLayout.Y_AXIS)
      container.add(toAdd)
      val buttonRow = Box(BoxLayout.X_AXIS).apply {
        alignmentX = Component.CENTER_ALIGNMENT
        border = BorderFactory.createEmptyBorder(BW, BW, BW, BW)
        add(Box.createHorizontalGlue())
        add(cancelButton)
        add(Box.createHorizontalGlue())
        add(addButton)
        add(Box.createHorizontalGlue())
      }
      container.add(buttonRow)
      pack()
      isResizable = false
    }
  }

  /**
   * A ListModel kept in natural String order, so binarySearch can locate entries. Each change
   * notifies the registered listeners, such as the JList, with the affected rows. The constructor
   * copies its input and sorts it.
   */
  protected class WhiteListModel(basedOn: Collection<String>) : ListModel<String> {
    private val storage: ArrayList<String>
    private val listeners = ArrayList<ListDataListener>()
    init {
      storage = ArrayList(basedOn).apply { sort() }
    }
    fun add(newItem: String) {
      // For a missing item, binarySearch returns -(insertion point) - 1. For example, adding "b"
      // to [a, c] returns -2, which becomes index 1. A duplicate gets the index of an equal entry
      // and is inserted beside it.
      var index = storage.binarySearch(newItem)
      if (index < 0)
        index = -(index + 1)
      storage.add(index, newItem)
      notifyAll(ListDataEvent.INTERVAL_ADDED, index, index)
    }
    /**
     * index must be valid for storage. Delete calls this from the highest selected index down.
     */
    fun removeAt(index: Int) {
      storage.removeAt(index)
      notifyAll(ListDataEvent.INTERVAL_REMOVED, index, index)
    }
    /**
     * Finds the item by binary search, which relies on storage being sorted. It removes one
     * occurrence, and silently does nothing if the item is absent.
     */
    fun remove(oldItem: String) {
      val index = storage.binarySearch(oldItem)
      if (index < 0)
        return
      storage.removeAt(index)
      notifyAll(ListDataEvent.INTERVAL_REMOVED, index, index)
    }
    /**
     * Clears and refills storage, sending a removal event and then an addition event so listeners
     * drop the old rows and pick up the new ones.
     */
    fun reset(basedOn: Collection<String>) {
      val oldSize = storage.size
      storage.clear()
      notifyAll(ListDataEvent.INTERVAL_REMOVED, 0, oldSize)
      storage.addAll(basedOn)
      storage.sort()
      notifyAll(ListDataEvent.INTERVAL_ADDED, 0, storage.size)
    }
    /**
     * Returns the model's own backing list; writeProperties only reads it.
     */
    fun toList(): List<String> = storage
    /**
     * Sends event to the listener method matching eType; any other type throws.
     */
    private fun notifyAll(eType: Int, index0: Int, index1: Int) {
      val event = ListDataEvent(this, eType, index0, index1)
      when (eType) {
        ListDataEvent.CONTENTS_CHANGED -> for (it in listeners) it.contentsChanged(event)
        ListDataEvent.INTERVAL_ADDED -> for (it in listeners) it.intervalAdded(event)
        ListDataEvent.INTERVAL_REMOVED -> for (it in listeners) it.intervalRemoved(event)
        else -> throw RuntimeException("unexpected event type!")
      }
    }

    override fun addListDataListener(l: ListDataListener) {
      listeners.add(l)
    }
    override fun removeListDataListener(l: ListDataListener) {
      listeners.remove(l)
    }
    /**
     * Throws for an index outside 0 until size, as ArrayList does.
     */
    override fun getElementAt(index: Int) = storage[index]
    override fun getSize() = storage.size
  }
}
