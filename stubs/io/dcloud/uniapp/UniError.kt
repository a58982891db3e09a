// Stand-in for the app runtime's UniError (io.dcloud.uniapp), which these machines lack: the error
// that a failed API call hands to the script side.
package io.dcloud.uniapp

import io.dcloud.uts.toJSON

interface IUniError {
    var errCode: Number
}

open class UniError() : Throwable(), IUniError {
    open var errSubject: String = ""
    override var errCode: Number = 0
    open var errMsg: String = ""

    override val message: String
        get() = errMsg

    override fun toString(): String = toJSON(this)
}
