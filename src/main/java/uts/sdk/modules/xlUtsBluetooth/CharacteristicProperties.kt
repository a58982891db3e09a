/*
 * Records which operations a characteristic supports as six non-null flags. Each flag defaults to
 * false, so an object built without arguments reports no capability.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 特征值属性
 */
open class CharacteristicProperties constructor(
    read: Boolean = false,
    write: Boolean = false,
    notify: Boolean = false,
    indicate: Boolean = false,
    writeNoResponse: Boolean = false,
    writeDefault: Boolean = false
) : UTSObject() {
    @JsonNotNull
    open var read: Boolean = read;
    @JsonNotNull
    open var write: Boolean = write;
    @JsonNotNull
    open var notify: Boolean = notify;
    @JsonNotNull
    open var indicate: Boolean = indicate;
    @JsonNotNull
    open var writeNoResponse: Boolean = writeNoResponse;
    @JsonNotNull
    open var writeDefault: Boolean = writeDefault;

    /**
     * The flags are stored independently. Nothing here checks them against each other, so any
     * combination can be set through the open setters.
     */
    init {
        this.read = read;
        this.write = write;
        this.notify = notify;
        this.indicate = indicate;
        this.writeNoResponse = writeNoResponse;
        this.writeDefault = writeDefault;
    }
}
