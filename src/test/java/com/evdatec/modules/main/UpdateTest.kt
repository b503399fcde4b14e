/*
 * Checks the update prompt that the main screen shows for the version the test server reports. The
 * started helper sets the server version, launches the app and returns the update dialog only
 * while it is showing. Each test resets the server to 1.3.5 in finally, so later tests see no
 * update. A newer version must download the APK, pass through the unknown-sources settings screen,
 * then start an install whose content matches the served file. A download the server no longer has
 * must end in a failure toast with no screen started.
 */
package com.evdatec.modules.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import android.widget.TextView
import com.evdatec.R
import com.evdatec.TestServer
import com.evdatec.click
import com.evdatec.lastToast
import com.evdatec.startApp
import com.evdatec.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    /**
     * Waits until versionBean has a value, so the check has finished before the latest dialog is
     * looked at; a dismissed dialog yields null.
     */
    private fun started(version: String): Pair<MainActivity, UpdateDiaolg?> {
        TestServer.shop.setVersion(version)
        val main = startApp()
        waitFor("version") { main.mViewModel.versionBean.value != null }
        return main to (ShadowDialog.getLatestDialog() as? UpdateDiaolg)?.takeIf { it.isShowing }
    }

    @Test
    fun newerVersionDownloadsTheApkAndHandsItToTheInstaller() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        try {
            // 1.3.5 must not count as newer, so no dialog may show.
            assertNull("dialog for the same version", started("1.3.5").second)

            val (cancelled, later) = started("1.4.0")
            later!!.click(R.id.tv_message_cancel)
            assertFalse(later.isShowing)
            // Cancelling must dismiss the dialog without starting any screen.
            assertNull(shadowOf(cancelled).peekNextStartedActivity())

            val (main, dialog) = started("1.4.0")
            assertEquals("1. 修复已知问题\n2. 优化购物车体验", dialog!!.findViewById<TextView>(R.id.tv_detail).text.toString())
            dialog.click(R.id.tv_message_confirm)
            waitFor("download") { shadowOf(main).peekNextStartedActivity() != null }
            // The first screen started is the settings page for allowing installs from unknown
            // sources, started for a result. Answering it with RESULT_OK lets the install go on.
            val settings = shadowOf(main).nextStartedActivityForResult
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
            shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null)

            val install = shadowOf(main).nextStartedActivity
            // The APK is handed over through the app's FileProvider authority with the
            // package-archive MIME type.
            assertEquals("com.evdatec.fileprovider", install.data!!.authority)
            assertEquals("application/vnd.android.package-archive", install.type)
            val served = URL(TestServer.shop.url() + "/files/evdatec-1.4.0.apk").readBytes()
            // Both the saved file on external storage and what the content URI yields must match
            // the served APK byte for byte.
            assertArrayEquals(served, File(Environment.getExternalStorageDirectory(), "吃获品馔.apk").readBytes())
            assertArrayEquals(served, main.contentResolver.openInputStream(install.data!!)!!.readBytes())
        } finally {
            TestServer.shop.setVersion("1.3.5")
        }
    }

    @Test
    fun failedDownloadIsReported() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        try {
            val (main, dialog) = started("1.4.0")
            TestServer.shop.setVersion("1.4.1") // the 1.4.0 APK is no longer served
            dialog!!.click(R.id.tv_message_confirm)
            waitFor("failure") { lastToast() == "下载失败" }
            assertNull(shadowOf(main).peekNextStartedActivity())
        } finally {
            TestServer.shop.setVersion("1.3.5")
        }
    }
}
