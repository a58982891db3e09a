// Stand-in for the app runtime's timers and console (io.dcloud.uts), which these machines lack.
// Timers run on Android's main looper and are known by the ids they return.
package io.dcloud.uts

import android.os.Handler
import android.os.Looper

private class Timer(val handler: Handler, val task: Runnable)

private val timers = HashMap<Number, Timer>()
private var lastTimerId = 0

private fun schedule(callback: () -> Unit, delay: Number, repeat: Boolean): Number {
    val id = ++lastTimerId
    val handler = Handler(Looper.getMainLooper())
    val task = object : Runnable {
        override fun run() {
            if (repeat) handler.postDelayed(this, delay.toLong()) else timers.remove(id)
            callback()
        }
    }
    timers[id] = Timer(handler, task)
    handler.postDelayed(task, delay.toLong())
    return id
}

private fun cancel(id: Number?) {
    val timer = timers.remove(id) ?: return
    timer.handler.removeCallbacks(timer.task)
}

fun setTimeout(callback: () -> Unit, delay: Number): Number = schedule(callback, delay, false)

fun setInterval(callback: () -> Unit, interval: Number): Number = schedule(callback, interval, true)

fun clearTimeout(id: Number?) = cancel(id)

fun clearInterval(id: Number?) = cancel(id)

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))

    fun info(vararg args: Any?) = println(args.joinToString(" "))

    fun error(vararg args: Any?) = System.err.println(args.joinToString(" "))
}
