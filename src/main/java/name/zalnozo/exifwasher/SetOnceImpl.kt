/*
 * A property delegate that accepts exactly one assignment. Reading before the assignment throws,
 * and so does a second write, so an uninitialized or reassigned value fails loudly. setValue is
 * synchronized, so two racing first writes cannot both succeed.
 */
package name.zalnozo.exifwasher

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SetOnceImpl<T: Any> : ReadWriteProperty<Any?, T> {
    private var setOnceValue: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (setOnceValue == null) {
            throw RuntimeException("${property.name} has not been initialized")
        }

        return setOnceValue!!
    }

    @Synchronized
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        if (setOnceValue != null) {
            throw RuntimeException("${property.name} has already been initialized")
        }

        setOnceValue = value
    }
}
