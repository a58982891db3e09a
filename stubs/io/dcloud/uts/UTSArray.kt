// Stand-in for the app runtime's UTSArray (io.dcloud.uts), which these machines lack: a script
// array kept as a Kotlin list, with the members that the modules call.
package io.dcloud.uts

open class UTSArray<E> : ArrayList<E>() {
    val length: Number
        get() = size

    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }

    fun splice(start: Number, deleteCount: Number): UTSArray<E> {
        val removed = UTSArray<E>()
        repeat(minOf(deleteCount.toInt(), size - start.toInt())) { removed.add(removeAt(start.toInt())) }
        return removed
    }

    operator fun get(index: Number): E = get(index.toInt())

    companion object {
        fun fromNative(bytes: ByteArray): UTSArray<Number> = UTSArray<Number>().apply { bytes.forEach { add(it) } }

        fun <T> fromNative(list: List<T>): UTSArray<T> = UTSArray<T>().apply { addAll(list) }
    }
}

fun <T> utsArrayOf(vararg items: T): UTSArray<T> = UTSArray<T>().apply { addAll(items) }
