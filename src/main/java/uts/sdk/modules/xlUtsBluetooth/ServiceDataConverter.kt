/*
 * Stores each service-data entry in the shared map under its upper-cased UUID string, with the
 * bytes as an array. A repeated UUID replaces the earlier value.
 */
package uts.sdk.modules.xlUtsBluetooth

import android.os.ParcelUuid
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.toUpperCase

/**
 * 服务数据转换器
 */
class ServiceDataConverter(
  private val ret: Map<String, UTSArray<Number>>
) : (ParcelUuid, ByteArray) -> Unit {
  override fun invoke(uuid: ParcelUuid, data: ByteArray) {
    ret.set(uuid.toString().toUpperCase(), UTSArray.fromNative(data.asList()))
  }
}
