/*
 * Drives the Bluetooth and FFmpeg modules through their ByJs entry points under Robolectric,
 * printing each callback's result under the Page's name. Host builds the simulated device and
 * adapter. In the bluetooth test each section ends with host.idle before the next one starts, so
 * callbacks queued by one section print before the next section's calls. The ffmpeg test waits
 * with Page.await instead, because the FFmpegKit sessions run on their own executor threads.
 * Sections depend on those before them: services and characteristics need the connection from
 * section 4, and host.notify only reaches the page once notifications are on.
 */
package com.prilania.bike

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import com.prilania.bike.Host.Companion.BIKE
import com.prilania.bike.Host.Companion.CHARACTERISTIC
import com.prilania.bike.Host.Companion.SERVICE
import com.prilania.bike.Host.Companion.SILENT
import com.prilania.bike.Host.Page
import io.dcloud.uts.UTSArray
import io.dcloud.uts.utsArrayOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.snUtsFfmpeg.*
import uts.sdk.modules.xlUtsBluetooth.*
import java.io.File

/**
 * The start: the host's part of the app, then the modules called the way a page calls them, each
 * result printed as the page gets it. Run from the README.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun bluetooth() {
        val host = Host()

        // The first call sets only a fail page, so it prints only if peripheral mode is refused;
        // the second call opens the adapter normally.
        println("== 1. openBluetoothAdapter")
        openBluetoothAdapterByJs(OpenBluetoothAdapterOptionsJSONObject().apply { mode = "peripheral"; fail = Page("peripheral mode") })
        openBluetoothAdapterByJs(OpenBluetoothAdapterOptionsJSONObject().apply { success = Page("openBluetoothAdapter") })
        host.idle()

        println("== 2. getBluetoothAdapterState, onBluetoothAdapterStateChange")
        getBluetoothAdapterStateByJs(GetBluetoothAdapterStateOptionsJSONObject().apply { success = Page("getBluetoothAdapterState") })
        onBluetoothAdapterStateChangeByJs(Page("onBluetoothAdapterStateChange"))
        host.idle()
        // The adapter turns off and then back on while the listener is registered. The third turn
        // comes after the off call, so its broadcasts show whether the listener was really
        // removed.
        adapterTurns(host, false)
        adapterTurns(host, true)
        offBluetoothAdapterStateChangeByJs()
        host.idle()
        adapterTurns(host, true)

        println("== 3. startBluetoothDevicesDiscovery, onBluetoothDeviceFound, getBluetoothDevices")
        // The found-listener is registered before discovery starts, so an advertisement during
        // discovery reaches it.
        onBluetoothDeviceFoundByJs(Page("onBluetoothDeviceFound"))
        startBluetoothDevicesDiscoveryByJs(StartBluetoothDevicesDiscoveryOptionsJSONObject().apply {
            services = utsArrayOf(SERVICE); allowDuplicatesKey = true; interval = 500; success = Page("startBluetoothDevicesDiscovery")
        })
        // With allowDuplicatesKey and a 500 ms interval, the idle(500) before and after advertise
        // gives discovery time to report the device before getBluetoothDevices lists what was
        // collected.
        host.idle(500)
        host.advertise(-50)
        host.idle(500)
        getBluetoothDevicesByJs(GetBluetoothDevicesOptionsJSONObject().apply { success = Page("getBluetoothDevices") })
        stopBluetoothDevicesDiscoveryByJs(StopBluetoothDevicesDiscoveryOptionsJSONObject().apply { success = Page("stopBluetoothDevicesDiscovery") })
        host.idle()

        println("== 4. createBLEConnection, onBLEConnectionStateChange")
        val plainStateListener = Page("onBLEConnectionStateChange")
        onBLEConnectionStateChangeByJs(plainStateListener)
        val stateListener = Page("onBLEConnectionStateChange (UTSCallback form)")
        onBLEConnectionStateChangeUTSCallbackByJs(stateListener)
        // The connection to BIKE stays pending until answerConnection runs after the idle; 3000 ms
        // leaves room for that.
        connect(BIKE, "createBLEConnection", 3000)
        host.idle()
        host.answerConnection()
        // The SILENT device never answers, so the idle(1000) that follows lets its 1000 ms timeout
        // run out and the fail page print.
        connect(SILENT, "createBLEConnection (never answers)", 1000)
        host.idle(1000)
        // Neither of these calls passes a timeout, so timeoutMillis stays null. A malformed
        // address and an unknown one each show their own failure.
        connect("AA-BB", "createBLEConnection (malformed id)")
        connect("AA:BB:CC:DD:EE:99", "createBLEConnection (unknown device)")
        host.idle()

        println("== 5. getBLEDeviceServices, getBLEDeviceCharacteristics")
        getBLEDeviceServicesByJs(GetBLEDeviceServicesOptionsJSONObject().apply { deviceId = BIKE; success = Page("getBLEDeviceServices") })
        getBLEDeviceCharacteristicsByJs(GetBLEDeviceCharacteristicsOptionsJSONObject().apply {
            deviceId = BIKE; serviceId = SERVICE; success = Page("getBLEDeviceCharacteristics")
        })
        host.idle()

        println("== 6. notifyBLECharacteristicValueChange, onBLECharacteristicValueChange, readBLECharacteristicValue")
        onBLECharacteristicValueChangeByJs(Page("onBLECharacteristicValueChange"))
        notifyBLECharacteristicValueChangeByJs(NotifyBLECharacteristicValueChangeOptionsJSONObject().apply {
            deviceId = BIKE; serviceId = SERVICE; characteristicId = CHARACTERISTIC; state = true; type = "notification"
            success = Page("notifyBLECharacteristicValueChange")
        })
        host.idle()
        // Notifications were switched on in the previous step, so these bytes reach
        // onBLECharacteristicValueChange. The read then returns the value set directly on the
        // characteristic.
        host.notify(byteArrayOf(0x06, 0x48))
        host.characteristic.value = byteArrayOf(0x10, 0x20)
        readBLECharacteristicValueByJs(ReadBLECharacteristicValueOptionsJSONObject().apply {
            deviceId = BIKE; serviceId = SERVICE; characteristicId = CHARACTERISTIC; success = Page("readBLECharacteristicValue")
        })
        host.idle()

        println("== 7. writeBLECharacteristicValue, batchWriteBLECharacteristicValue")
        writeBLECharacteristicValueByJs(WriteBLECharacteristicValueOptionsJSONObject().apply {
            deviceId = BIKE; serviceId = SERVICE; characteristicId = CHARACTERISTIC; value = utsArrayOf(1, 2, 3); writeType = "write"
            success = Page("writeBLECharacteristicValue")
        })
        host.idle()
        batchWriteBLECharacteristicValueByJs(BatchWriteBLECharacteristicValueOptionsJSONObject().apply {
            deviceId = BIKE; serviceId = SERVICE; characteristicId = CHARACTERISTIC
            // The batch holds 50 values with size 20, giving chunks of 20, 20 and 10 bytes.
            value = UTSArray<Number>().apply { for (i in 1..50) push(i) }; size = 20; writeType = "write"
            success = Page("batchWriteBLECharacteristicValue")
        })
        // This write is issued before any idle, while the batch is still pending. It sets only a
        // fail page, so it prints only if the module refuses it.
        writeBLECharacteristicValueByJs(WriteBLECharacteristicValueOptionsJSONObject().apply {
            deviceId = BIKE; serviceId = SERVICE; characteristicId = CHARACTERISTIC; value = utsArrayOf(9)
            fail = Page("writeBLECharacteristicValue (during the batch)")
        })
        host.idle()
        // The shadow GATT's latest written bytes show which write the peripheral handled last.
        println("the peripheral received last: ${shadowOf(host.gatt()).latestWrittenBytes.toList()}")

        println("== 8. setBLEMTU, onBLEMTUChange, getBLEMTU")
        onBLEMTUChangeByJs(Page("onBLEMTUChange"))
        val mtuListener = Page("onBLEMTUChange (UTSCallback form)")
        onBLEMTUChangeUTSCallbackByJs(mtuListener)
        getBLEMTUByJs(GetBLEMTUOptionsJSONObject().apply { deviceId = BIKE; success = Page("getBLEMTU before") })
        // setBLEMTU requests 185. The getBLEMTU calls before it and after the idle print the value
        // on each side of the change.
        setBLEMTUByJs(SetBLEMTUOptionsJSONObject().apply { deviceId = BIKE; mtu = 185; success = Page("setBLEMTU") })
        host.idle()
        getBLEMTUByJs(GetBLEMTUOptionsJSONObject().apply { deviceId = BIKE; success = Page("getBLEMTU after") })
        host.idle()

        offBLEMTUChangeUTSCallbackByJs(mtuListener)

        println("== 4. closeBLEConnection; off took the UTSCallback listener away, the plain off form hands on a new function and can't")
        offBLEConnectionStateChangeUTSCallbackByJs(stateListener)
        // As the heading says, the plain off form cannot match the registered function, so the
        // plain listener may still print when closeBLEConnection is answered.
        offBLEConnectionStateChangeByJs(plainStateListener)
        closeBLEConnectionByJs(CloseBLEConnectionOptionsJSONObject().apply { deviceId = BIKE; success = Page("closeBLEConnection") })
        host.idle()
        host.answerDisconnection()

        println("== 9. closeBluetoothAdapter; destroying the activity releases the adapter")
        closeBluetoothAdapterByJs(CloseBluetoothAdapterOptionsJSONObject().apply { success = Page("closeBluetoothAdapter") })
        openBluetoothAdapterByJs(OpenBluetoothAdapterOptionsJSONObject().apply { success = Page("openBluetoothAdapter again") })
        host.idle()
        // The adapter is closed and then opened again. Tearing down the activity afterwards lets
        // the module release the reopened adapter.
        host.activity.pause().stop().destroy()
        host.idle()

        println("== 10. parseScanRecordFromBytes")
        println("parseScanRecordFromBytes: ${parseScanRecordFromBytes(UTSArray.fromNative(Host.ADVERTISING))}")

        println("== 1. refused permissions")
        // A second Host without granted permissions; opening the adapter should now reach the fail
        // page.
        val refused = Host(grantPermissions = false)
        openBluetoothAdapterByJs(OpenBluetoothAdapterOptionsJSONObject().apply { fail = Page("openBluetoothAdapter (permissions refused)") })
        refused.idle()
    }

    @Test
    fun ffmpeg() {
        // Host is built only for the environment it sets up; the instance itself is not used.
        Host()

        println("== 1. getRealPathByJs")
        println("getRealPathByJs(file:///sdcard/a.mp4): ${getRealPathByJs("file:///sdcard/a.mp4")}")
        // A relative path is resolved to an absolute one, and the parent folder's existence is
        // printed.
        val clip = getRealPathByJs("ffmpeg/clip.mp4")
        println("getRealPathByJs(ffmpeg/clip.mp4): $clip, its folder made: ${File(clip).parentFile!!.isDirectory}")

        println("== 2. executeFFmpegByJs: a two-second clip from ffmpeg's test sources")
        val logs = Page("log", print = false)
        val statistics = Page("statistics")
        val made = Page("complete")
        // FFmpegKit.parseArguments keeps the quoted clip path as one argument. The callbacks
        // passed are complete, statistics, start and log, in that order.
        executeFFmpegByJs("-y -f lavfi -i testsrc=duration=2:size=320x240:rate=25 -f lavfi -i sine=duration=2 -c:v mpeg4 -c:a aac '$clip'",
            made, statistics, Page("start"), logs)
        made.await()
        println("log: ${logs.answers.size} lines, the first: ${logs.answers.first()}")
        println("the clip exists: ${File(clip).length()} bytes")
        val missing = Page("complete (missing input)")
        // The input is missing, so ffmpeg exits with an error and the complete page shows the
        // failed outcome.
        executeFFmpegByJs("-y -i ${File(clip).parent}/missing.mp4 '$clip.copy.mp4'", missing, Page("statistics"), Page("start"), Page("log", print = false))
        missing.await()

        println("== 3. executeFFprobeByJs")
        val probe = Page("ffprobe")
        val probeMissing = Page("ffprobe (missing file)")
        // Both probes start before either await, so they run at the same time on separate session
        // threads.
        executeFFprobeByJs("-v error -show_format '$clip'", probe)
        executeFFprobeByJs("-v error /missing.mp4", probeMissing)
        probe.await()
        probeMissing.await()

        println("== 4. getMediaInformationByJs")
        val information = Page("getMediaInformation")
        // After 5000 ms the stub's ffprobe process is destroyed. The media information is parsed
        // from whatever JSON was written by then.
        getMediaInformationByJs("ffmpeg/clip.mp4", information, Page("log", print = false), 5000)
        information.await()
        val noInformation = Page("getMediaInformation (missing file)")
        getMediaInformationByJs("ffmpeg/missing.mp4", noInformation, Page("log"), 5000)
        noInformation.await()

        println("== 5. getSessionsByJs, while one runs")
        val started = Page("start")
        val cancelled = Page("complete (calcelByJs)")
        // With -re, input is read in real time, so the 60-second source keeps the session running
        // while getSessionsByJs lists it.
        executeFFmpegByJs("-re -f lavfi -i testsrc=duration=60 -f null -", cancelled, Page("statistics", print = false), started, Page("log", print = false))
        started.await()
        Thread.sleep(500)
        println("getSessionsByJs: ${getSessionsByJs()}")

        println("== 6. calcelByJs, cancelAllByJs")
        // The session id is the text after the first colon and before the next closing brace in
        // the start page's last answer. For an answer ending ":7}", that gives 7.
        calcelByJs(started.last.substringAfter(":").substringBefore("}").toInt())
        cancelled.await()
        val all = Page("complete (cancelAllByJs)")
        for (i in 1..2) {
            // Both sessions share one complete page, so await(2) waits for both cancellations.
            executeFFmpegByJs("-re -f lavfi -i testsrc=duration=60 -f null -", all, Page("statistics", print = false), Page("start"), Page("log", print = false))
        }
        Thread.sleep(500)
        cancelAllByJs()
        all.await(2)
    }

    /**
     * The shadow adapter's enabled flag is set first. Then the two state broadcasts go out in
     * order, each followed by idle so the listener sees them one at a time.
     */
    private fun adapterTurns(host: Host, on: Boolean) {
        val states = if (on) listOf(BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON) else listOf(BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF)
        shadowOf(host.adapter).setEnabled(on)
        for (state in states) {
            host.context.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
            host.idle()
        }
    }

    /**
     * One page serves as both success and fail, so either outcome prints under the same name; a
     * null timeout leaves the module's default in place.
     */
    private fun connect(id: String, name: String, timeoutMillis: Number? = null) {
        createBLEConnectionByJs(CreateBLEConnectionOptionsJSONObject().apply {
            deviceId = id; timeout = timeoutMillis; success = Page(name); fail = Page(name)
        })
    }
}
