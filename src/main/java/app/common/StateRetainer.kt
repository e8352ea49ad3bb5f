/*
 * Keeps values in a map that lasts as long as the ViewModel. put replaces the value of an existing
 * key, and get returns null for a key never put. isRestored tells only whether anything was put,
 * not which keys.
 */
package app.common

import androidx.lifecycle.ViewModel

/**
 * Keeps keyed values across activity recreation.
 */
class StateRetainer : ViewModel() {
    private val values = HashMap<String, Any>()

    /**
     * True once values were put, so that an activity created again reads them back.
     */
    val isRestored: Boolean
        get() = values.isNotEmpty()

    fun put(key: String, value: Any) {
        values[key] = value
    }

    fun get(key: String): Any? = values[key]
}
