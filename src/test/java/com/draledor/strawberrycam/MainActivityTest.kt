package com.draledor.strawberrycam

import android.util.Log
import org.robolectric.RuntimeEnvironment
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun start(installer: String?) = Robolectric.buildActivity(MainActivity::class.java).also {
        app.packageManager.setInstallerPackageName(app.packageName, installer)
    }.setup()

    private fun messages() = ShadowLog.getLogsForTag("\uD83D\uDCA7 message").map { it.msg }

    @Test
    fun startsWithFirebaseAndNoLicenceCheckOutsideStores() {
        start("com.android.vending")
        assertNotNull(FirebaseApp.getInstance())
        assertEquals(Log.VERBOSE, ShadowLog.getLogsForTag("\u2193 ON CREATE").single().type)
        assertTrue(messages().isEmpty())
    }

    @Test
    fun storeInstallAsksForTheLicence() {
        start("com.onestorecorp.gaa.storeapp")
        assertEquals(listOf(app.getString(R.string.does_not_exist)), messages())
    }
}
