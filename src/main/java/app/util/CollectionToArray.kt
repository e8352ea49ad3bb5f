/*
 * Copies a collection's elements, in iteration order, into an array. The copy still works when the
 * iterator yields more or fewer elements than size reported. The version without an argument sizes
 * its array from size, trims it if fewer elements arrive, and grows it by about half if more
 * arrive. The version that takes an array fills that array when it is large enough and writes null
 * after the last element when there is room. Otherwise it allocates an array of the same component
 * type.
 */
package app.util

/**
 * Every empty collection gets this one shared instance back.
 */
private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

fun Collection<*>.toArray(): Array<Any?> {
    var sz = this.size
    if (sz == 0) return EMPTY_ARRAY
    val it = this.iterator()
    // The collection may be empty even when size is not zero.
    if (!it.hasNext()) return EMPTY_ARRAY
    var i = 0
    var result = arrayOfNulls<Any>(sz)
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // Grow the array by about half before adding more elements
            sz = (i * 3 + 1) ushr 1
            if (sz <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                sz = Int.MAX_VALUE - 2
            }
            result = arrayOfNulls<Any>(sz).also { result.copyInto(it) }
        } else if (!it.hasNext()) {
            // Fewer elements arrived than size reported, so the array is trimmed to the i elements
            // that were filled.
            return result.copyOf(i)
        }
    }
}

fun <T> Collection<T>.toArray(array: Array<Any?>): Array<Any?> {
    var sz = this.size
    // For an empty collection, a null at index 0 marks the end, and the caller's array is returned
    // unchanged otherwise.
    if (sz == 0) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    val it = this.iterator()
    if (!it.hasNext()) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    var i = 0
    // A too small array is replaced by a new one of the same runtime type
    @Suppress("UNCHECKED_CAST")
    var result: Array<Any?> = if (sz <= array.size) array
            else java.lang.reflect.Array.newInstance(array.javaClass.componentType, sz) as Array<Any?>
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // Grow the array by about half before adding more elements
            sz = (i * 3 + 1) ushr 1
            if (sz <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                sz = Int.MAX_VALUE - 2
            }
            result = result.copyOf(sz)
        } else if (!it.hasNext()) {
            // When the caller's array held every element and has room left, a null is written just
            // after the last one. For example, an array of 5 with 3 elements gets array[3] = null.
            if (result === array) {
                array[i] = null
                return array
            }
            // An array that was allocated or grown here is trimmed to the i elements actually
            // filled.
            return result.copyOf(i)
        }
    }
}
