/*
 * Exercises PermissionHelper's outcome routing on an activity whose permission state Robolectric
 * controls. Each callback appends a label to outcomes, so the order and count of outcomes can be
 * asserted. answer replays the last recorded request through onRequestPermissionsResult with
 * chosen grant results.
 */
package com.zalnevia.core.utils

import android.Manifest
import android.content.pm.PackageManager
import android.support.v7.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val outcomes = mutableListOf<String>()
    /**
     * Built once per test instance, so the same helper is run and answered several times within
     * one test.
     */
    private val helper = PermissionHelper.with(activity)
            .check(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE)
            .onSuccess { outcomes += "success" }
            .onDenied { outcomes += "denied" }
            .onNeverAskAgain { outcomes += "never" }

    private fun answer(vararg results: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        // The results pair by position with requestedPermissions.
        helper.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
    }

    @Test
    fun asksOnlyForMissingPermissionsAndReportsGrant() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // RECORD_AUDIO is already granted, so only CALL_PHONE is requested.
        helper.run()
        assertEquals(listOf(Manifest.permission.CALL_PHONE),
                shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        answer(PackageManager.PERMISSION_GRANTED)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CALL_PHONE)
        // With both permissions granted, the second run reports success without a request, giving
        // two successes in total.
        helper.run()
        assertEquals(listOf("success", "success"), outcomes)
    }

    @Test
    fun denialIsReportedAsDeniedOrNeverAskAgain() {
        helper.run()
        // With a rationale allowed, the denial of CALL_PHONE (second in the request) is reported
        // as plain denied.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
        // Once no rationale is shown for the denied permission, the same answer is reported as
        // never-ask-again.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false)
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
        assertEquals(listOf("denied", "never"), outcomes)
    }
}
