// Stand-in for the app runtime's UTSAndroid (io.dcloud.uts), the host program that loads the
// modules; these machines lack it. The host hands it its activity through setUniActivity.
package io.dcloud.uts

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.io.File

object UTSAndroid {
    private var appContext: Context? = null
    private var activity: Activity? = null
    private val destroyListeners = ArrayList<() -> Unit>()

    /** Runs tasks on one thread of the app; "main" is Android's main looper. */
    class Dispatcher(private val looper: Looper) {
        fun async(task: (Any?) -> Unit, param: Any?) {
            Handler(looper).post { task(param) }
        }
    }

    /** The host's one entry: the activity that shows the script pages. */
    fun setUniActivity(activity: Activity) {
        this.activity = activity
        appContext = activity.applicationContext
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(destroyed: Activity) {
                if (destroyed === activity) ArrayList(destroyListeners).forEach { it() }
            }
            override fun onActivityCreated(a: Activity, state: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, state: Bundle) {}
        })
    }

    fun getAppContext(): Context? = appContext

    fun getUniActivity(): Activity? = activity

    fun getDispatcher(name: String): Dispatcher = Dispatcher(Looper.getMainLooper())

    /** The absolute path of one of the app's own resources, which live under its files. */
    fun getResourcePath(path: String): String = File(appContext!!.filesDir, path).absolutePath

    /**
     * Decides from what Android reports as granted: no dialog can be shown here, so any refused
     * permission counts as refused for good.
     */
    fun requestSystemPermission(
        activity: Activity,
        permissions: UTSArray<String>,
        granted: (Boolean, UTSArray<String>) -> Unit,
        denied: (Boolean, UTSArray<String>) -> Unit
    ) {
        val refused = UTSArray<String>()
        permissions.filterTo(refused) { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (refused.isEmpty()) granted(true, permissions) else denied(true, refused)
    }

    fun onAppActivityDestroy(callback: () -> Unit) {
        destroyListeners.add(callback)
    }

    fun offAppActivityDestroy(callback: () -> Unit) {
        destroyListeners.remove(callback)
    }
}
