// Stand-in for the app runtime's objects (io.dcloud.uts), which these machines lack. Objects
// handed to the script side reach it as JSON of their fields, so toString renders that JSON.
package io.dcloud.uts

import java.lang.reflect.Modifier

annotation class JsonNotNull

open class UTSObject {
    override fun toString(): String = toJSON(this)
}

open class UTSJSONObject : UTSObject()

open class UTSError(message: String) : Exception(message)

/** A script function handed to the native side. */
abstract class UTSCallback {
    abstract fun invoke(vararg args: Any?): Any?
}

private fun quote(text: String): String = buildString {
    append('"')
    for (c in text) when {
        c == '"' || c == '\\' -> append('\\').append(c)
        c == '\n' -> append("\\n")
        c < ' ' -> append(String.format("\\u%04x", c.code))
        else -> append(c)
    }
    append('"')
}

/** The JSON of a value as the script side sees it; an object shows its declared fields. */
fun toJSON(value: Any?): String = when (value) {
    null -> "null"
    is String -> quote(value)
    is Double -> if (value.isFinite()) value.toString() else "null"
    is Float -> if (value.isFinite()) value.toString() else "null"
    is Number, is Boolean -> value.toString()
    is Iterable<*> -> value.joinToString(",", "[", "]") { toJSON(it) }
    is Map<*, *> -> buildList { value.forEach { v: Any?, k: Any? -> add(quote(k.toString()) + ":" + toJSON(v)) } }
        .joinToString(",", "{", "}")
    is UTSObject, is Throwable -> {
        val classes = generateSequence<Class<*>>(value.javaClass) { it.superclass }
            .takeWhile { it != UTSObject::class.java && it != Throwable::class.java && it != Any::class.java }
        classes.toList().asReversed().flatMap { it.declaredFields.toList() }
            .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic && !it.name.startsWith("$") }
            .map { it.isAccessible = true; it.name to it.get(value) }
            .filter { it.second !is Function<*> && it.second !is UTSCallback }
            .joinToString(",", "{", "}") { quote(it.first) + ":" + toJSON(it.second) }
    }
    else -> quote(value.toString())
}
