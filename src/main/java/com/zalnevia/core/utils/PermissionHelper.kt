package com.zalnevia.core.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Asks for runtime permissions through ActivityCompat and reports the outcome: onSuccess when all
 * are granted, onNeverAskAgain when a denied one may no longer be asked for, onDenied otherwise.
 * The activity passes its onRequestPermissionsResult here.
 */
class PermissionHelper private constructor(private var activity: Activity?) {

    private var permissions: Array<out String> = emptyArray()
    private var success: (() -> Unit)? = null
    private var denied: (() -> Unit)? = null
    private var neverAskAgain: (() -> Unit)? = null

    fun check(vararg permissions: String): PermissionHelper {
        this.permissions = permissions
        return this
    }

    fun onSuccess(success: () -> Unit): PermissionHelper {
        this.success = success
        return this
    }

    fun onDenied(denied: () -> Unit): PermissionHelper {
        this.denied = denied
        return this
    }

    fun onNeverAskAgain(neverAskAgain: () -> Unit): PermissionHelper {
        this.neverAskAgain = neverAskAgain
        return this
    }

    /**
     * Reports success at once when everything is granted, otherwise asks for the missing ones.
     */
    fun run() {
        val activity = activity ?: return
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            success?.invoke()
        } else {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val activity = activity ?: return
        val denials = permissions.filterIndexed { i, _ -> grantResults[i] != PackageManager.PERMISSION_GRANTED }
        when {
            denials.isEmpty() -> success?.invoke()
            denials.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                neverAskAgain?.invoke()
            else -> denied?.invoke()
        }
    }

    /**
     * Opens this app's page in the system settings, where permissions can be granted by hand.
     */
    fun startApplicationSettingsActivity() {
        val activity = activity ?: return
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.packageName, null))
        activity.startActivity(intent)
    }

    /**
     * Drops the activity and the callbacks; later calls do nothing.
     */
    fun unsubscribe() {
        activity = null
        success = null
        denied = null
        neverAskAgain = null
    }

    companion object {
        private const val REQUEST_CODE = 0x5EED

        fun with(activity: Activity) = PermissionHelper(activity)
    }
}
