// Stand-in for the permission helper of the media picker library (com.doris.media.picker), which no
// registry here serves: asks Android for the permissions and reports the answer.
package com.doris.media.picker.utils.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

object PermissionUtils {

    /** The request code of the app's settings page; BaseActivity routes it to handleSystemPermissionReturn. */
    const val REQUEST_CODE = 1025

    private val nextKey = AtomicInteger()

    interface PermissionListener {
        fun onGranted()
        fun onDenied()
    }

    @JvmStatic
    fun isGranted(context: Context, vararg permissions: String): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** Grants at once when all are held; otherwise tells the user why and asks Android. */
    @JvmStatic
    fun requestPermissions(activity: Activity, description: String, listener: PermissionListener, vararg permissions: String) {
        if (isGranted(activity, *permissions)) {
            listener.onGranted()
            return
        }
        Toast.makeText(activity, description, Toast.LENGTH_SHORT).show()
        val registry = (activity as ComponentActivity).activityResultRegistry
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = registry.register("permission#" + nextKey.getAndIncrement(), ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher?.unregister()
            if (result.isNotEmpty() && result.values.all { it }) listener.onGranted() else listener.onDenied()
        }
        launcher.launch(arrayOf(*permissions))
    }

    /** Opens the app's settings page, where the user can grant what was refused. */
    @JvmStatic
    fun startPermissionActivity(activity: Activity, vararg permissions: String) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, REQUEST_CODE)
    }
}
