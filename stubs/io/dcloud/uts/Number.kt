// Stand-in for the app runtime's number operators (io.dcloud.uts), which these machines lack.
// Script numbers are Kotlin Numbers here: whole-number operands give Int results (Long past the
// Int range), any other operand gives a Double.
package io.dcloud.uts

private fun Number.isWhole() = this is Int || this is Long || this is Short || this is Byte

private fun whole(value: Long): Number =
    if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else value

infix fun Number.and(other: Number): Number = whole(toLong() and other.toLong())

operator fun Number.compareTo(other: Number): Int =
    if (isWhole() && other.isWhole()) toLong().compareTo(other.toLong()) else toDouble().compareTo(other.toDouble())

operator fun Number.plus(other: Number): Number =
    if (isWhole() && other.isWhole()) whole(toLong() + other.toLong()) else toDouble() + other.toDouble()

operator fun Number.minus(other: Number): Number =
    if (isWhole() && other.isWhole()) whole(toLong() - other.toLong()) else toDouble() - other.toDouble()

operator fun Number.inc(): Number = this + 1

operator fun Number.dec(): Number = this - 1

fun Number.toString(radix: Number): String =
    if (isWhole()) java.lang.Long.toString(toLong(), radix.toInt()) else toDouble().toString()

object UTSNumber {
    fun from(value: Number): Number = value
}

object Math {
    fun min(vararg values: Number): Number = values.reduce { least, value -> if (value < least) value else least }
}
