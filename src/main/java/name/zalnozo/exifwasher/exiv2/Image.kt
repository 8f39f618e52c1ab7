package name.zalnozo.exifwasher.exiv2

/**
 * Holds a native image opened from the path; metadata edits reach the file only after store().
 */
class Image(path: String) {

  private external fun _ctor(path: String): Long
  private external fun _writeMetadata()
  private external fun _getMetadata(): Long
  private external fun _dtor()

  private val pointer: Long

  init {
    Initialize.libraries()
    // The libraries must be loaded before _ctor, so this comes after Initialize.libraries().
    pointer = _ctor(path)
  }

  val metadata: ExifData
    get() = ExifData(_getMetadata())

  fun store() =
      _writeMetadata()

  // releases the native image when this object is garbage collected
  protected fun finalize() =
      _dtor()

}
