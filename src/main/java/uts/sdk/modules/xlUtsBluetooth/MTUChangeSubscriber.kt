/*
 * Each invocation yields a fresh MTUChangeForwarder bound to the one stored UTSCallback; nothing
 * else is kept between calls.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSCallback

internal class MTUChangeSubscriber constructor(private val callback: UTSCallback) : () -> (res: OnBLEMTUChangeListenerResult) -> Unit {
    override fun invoke(): (res: OnBLEMTUChangeListenerResult) -> Unit {
        return MTUChangeForwarder(callback)
    }
}
