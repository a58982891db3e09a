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
    /**
     * Every flag defaults to false, so a property left out of construction reads as unsupported
     * rather than null.
     */
    @JsonNotNull
    open var read: Boolean;
    @JsonNotNull
    open var write: Boolean;
    @JsonNotNull
    open var notify: Boolean;
    @JsonNotNull
    open var indicate: Boolean;
    @JsonNotNull
    open var writeNoResponse: Boolean;
    @JsonNotNull
    open var writeDefault: Boolean;

    /**
     * Constructor arguments are copied into the open properties here, so subclasses overriding
     * them see these values.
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
