/*
 * Wraps a native handle to an image's metadata, loading the native libraries before storing it;
 * keys, erase and get each call straight into native code.
 */
package name.zalnozo.exifwasher.exiv2

class ExifData internal constructor(ptr: Long) {
  private val pointer: Long

  init {
    Initialize.libraries()
    pointer = ptr
  }

  private external fun _erase(key: String)
  private external fun _value(key: String): Value
  private external fun _keys(): Array<String>

  val keys: Array<String>
    get() = _keys()

  fun erase(key: String) =
      _erase(key)

  operator fun get(key: String): Value =
      _value(key)

  data class Value(val type: String, val value: String)
}
