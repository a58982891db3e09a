/*
 * Forwards each MTU-change result unchanged to the wrapped UTSCallback, so it can serve as a
 * Kotlin listener.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback

internal class MTUChangeForwarder constructor(private val callback: UTSCallback) : (OnBLEMTUChangeListenerResult) -> Unit {
    override fun invoke(res: OnBLEMTUChangeListenerResult) {
        callback.invoke(res)
    }
}
