/*
 * Identifies one characteristic by device id, service and characteristic, all required non-null
 * strings.
 */
package uts.sdk.modules.xlUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CharacteristicOptions constructor(
    deviceId: String,
    service: String,
    characteristic: String
) : UTSObject() {
    @JsonNotNull
    open var deviceId: String = deviceId;
    @JsonNotNull
    open var service: String = service;
    @JsonNotNull
    open var characteristic: String = characteristic;

    /**
     * Repeats the assignments already made by the property initializers, so each field ends up
     * holding the constructor value.
     */
    init {
        this.deviceId = deviceId;
        this.service = service;
        this.characteristic = characteristic;
    }
}
