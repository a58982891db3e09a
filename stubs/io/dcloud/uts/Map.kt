// Stand-in for the app runtime's script Map (io.dcloud.uts), which these machines lack: an
// insertion-ordered map with the script's members. It is not a Kotlin or Java Map, so that the
// stdlib's forEach does not hide its own.
package io.dcloud.uts

open class Map<K, V>() {
    private val entries = LinkedHashMap<K, V>()

    /** Builds the map from an array of [key, value] pairs. */
    @Suppress("UNCHECKED_CAST")
    constructor(pairs: UTSArray<out UTSArray<*>>) : this() {
        for (pair in pairs) set(pair[0] as K, pair[1] as V)
    }

    fun has(key: K): Boolean = entries.containsKey(key)

    operator fun get(key: K): V? = entries[key]

    fun set(key: K, value: V): Map<K, V> {
        entries[key] = value
        return this
    }

    fun delete(key: K): Boolean {
        val had = entries.containsKey(key)
        entries.remove(key)
        return had
    }

    fun clear() = entries.clear()

    fun size(): Number = entries.size

    fun forEach(callback: (V) -> Unit) = ArrayList(entries.values).forEach(callback)

    fun forEach(callback: (V, K) -> Unit) = ArrayList(entries.entries).forEach { callback(it.value, it.key) }

    operator fun iterator(): Iterator<kotlin.collections.Map.Entry<K, V>> = ArrayList(entries.entries).iterator()
}
