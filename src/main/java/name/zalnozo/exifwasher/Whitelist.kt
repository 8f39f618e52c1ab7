/*
 * Holds exact names in an insertion-ordered set and prefixes in a list; add and remove send a
 * string ending in '*' to the prefix list without the star, and toList puts the star back.
 */
package name.zalnozo.exifwasher

import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.regex.Pattern

/**
 * A clone-able set of names, each matched either whole or, if given with a
 * trailing '*', as a prefix.
 *
 * Stores a direct-match set and a prefix list.
 */
class Whitelist : Cloneable {
  private val entire: MutableSet<String> = LinkedHashSet()
  /**
   * A list, so adding the same prefix twice keeps both, and removePrefix drops just the first.
   */
  private val prefixes: MutableList<String> = ArrayList()

  fun addEntire(s: String): Boolean =
      entire.add(s)

  fun addPrefix(s: String): Boolean =
      prefixes.add(s)

  private fun autoOp(s: String, pfx: (String) -> Boolean, ent: (String) -> Boolean) : Boolean =
      if (s.endsWith('*'))
        /**
         * A lone "*" becomes the empty prefix, which makes contains match every string.
         */
        pfx(s.dropLast(1))
      else
        ent(s)

  fun add(s: String): Boolean =
      autoOp(s, ::addPrefix, ::addEntire)

  fun removeEntire(s: String): Boolean =
      entire.remove(s)

  fun removePrefix(s: String): Boolean =
      prefixes.remove(s)

  fun remove(s: String): Boolean =
      autoOp(s, ::removePrefix, ::removeEntire)

  fun contains(s: String): Boolean =
      entire.contains(s) || prefixes.any { s.startsWith(it) }

  fun toList(): List<String> =
      prefixes.map { "$it*" } + entire

  override fun toString(): String =
      toList().joinToString(",")

  override public fun clone(): Whitelist =
      Whitelist().apply {
        this@Whitelist.entire.forEach { addEntire(it) }
        this@Whitelist.prefixes.forEach { addPrefix(it) }
      }

  companion object {
    private val SPLITTER = Pattern.compile(",\\s*")
    fun parse(raw: String): Whitelist =
        Whitelist().apply {
          // An empty raw string splits into one empty item, which is stored as an exact name.
          raw.split(SPLITTER).forEach { add(it) }
        }
  }
}
