/*
 * Every instance carries the fixed message MSG, which is passed to UTSError at construction.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.UTSError

/**
 * 表示不需要处理的错误
 */
open class IgnorableError : UTSError(MSG) {
    companion object {
        /**
         * MSG is a mutable var, so reassigning it changes the message only for instances created
         * afterwards.
         */
        public final var MSG: String = "Ignore me, OK?"
    }
}
