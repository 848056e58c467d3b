/*
 * Robolectric tests start MainActivity with a chosen installer package and check what it does at
 * start, which dialogs and screens each licence answer leads to, and what it releases on destroy.
 * Each dialog helper reads the latest AlertDialog and runs the main looper after a click, so that
 * posted work and started activities are visible before the asserts. The licence listener is taken
 * from the activity's private checker field, so tests can feed it error codes directly.
 */
package com.draledor.strawberrycam

import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.provider.Settings
import com.google.firebase.FirebaseApp
import com.onestore.extern.licensing.AppLicenseChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The installer is recorded after the activity is built but before setup() runs onCreate, so
     * the activity sees it at start; null records no installer.
     */
    private fun start(installer: String?) = Robolectric.buildActivity(MainActivity::class.java).also {
        app.packageManager.setInstallerPackageName(app.packageName, installer)
    }.setup()

    /**
     * Uses reflection on the private field, so renaming appLicenseChecker breaks every test that
     * calls this.
     */
    private fun checker(activity: MainActivity) = MainActivity::class.java.getDeclaredField("appLicenseChecker")
        .apply { isAccessible = true }.get(activity) as AppLicenseChecker

    /**
     * Null when no dialog has been shown, which is what the no-store test asserts.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    private fun message() = shadowOf(dialog()).message.toString()

    private fun click(button: Int) {
        dialog()!!.getButton(button).performClick()
        // Without draining the looper, the click's started activity, finishing or next dialog
        // would not be visible yet.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startsWithFirebaseAndNoLicenceCheckOutsideStores() {
        // Clearing first means getInstance() can only succeed if these starts initialised
        // Firebase.
        FirebaseApp.clearInstancesForTest()
        // Two starts, one with no installer and one from Google Play, so two ON CREATE logs are
        // expected below.
        for (installer in listOf(null, "com.android.vending")) start(installer)
        assertNotNull(FirebaseApp.getInstance())
        assertEquals(2, ShadowLog.getLogsForTag("\u2193 ON CREATE").size)
        // No dialog shows that no licence answer arrived for either start.
        assertNull(dialog())
    }

    @Test
    fun storeInstallAsksForTheLicence() {
        start("com.onestorecorp.gaa.storeapp")
        // The checker answers denied(), which leads to the does_not_exist message.
        assertEquals(app.getString(R.string.does_not_exist), message())
    }

    @Test
    fun deniedDialogOpensTheStoreOrFinishes() {
        val activity = start("com.onestorecorp.gaa.storeapp").get()
        click(BUTTON_POSITIVE)
        assertEquals("market://details?id=YOUR_ONESTORE_PID", shadowOf(activity).nextStartedActivity.dataString)
        // The negative button on the same denied dialog ends the activity.
        click(BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun licenceErrorsLeadToTheirDialogs() {
        val activity = start("com.onestorecorp.gaa.storeapp").get()
        val listener = checker(activity).listener!!
        // Checks both effects of an error: a toast carrying the error text and a dialog whose
        // message is tied to the code.
        fun error(code: Int, text: Int) {
            listener.error(code, "failed $code")
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("failed $code", ShadowToast.getTextOfLatestToast())
            assertEquals(app.getString(text), message())
        }
        error(2050, R.string.unknown_error)
        error(2100, R.string.move_network_setting_screen)
        click(BUTTON_POSITIVE)
        // The network dialog's positive button opens the Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        error(2101, R.string.required_onestore_login)
        click(BUTTON_POSITIVE)
        // After the login prompt, the flow ends at the does_not_exist message, the same one a
        // denied answer shows.
        assertEquals(app.getString(R.string.does_not_exist), message())
        error(2103, R.string.required_onestore_service_install)
        click(BUTTON_POSITIVE)
        assertEquals("https://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp", shadowOf(activity).nextStartedActivity.dataString)
        error(2104, R.string.does_not_exist)
        val last = dialog()
        // Code 3 shows neither a toast nor a dialog, so the latest toast and dialog stay as they
        // were.
        listener.error(3, "")
        assertEquals("failed 2104", ShadowToast.getTextOfLatestToast())
        assertSame(last, dialog())
    }

    @Test
    fun destroyReleasesTheChecker() {
        val controller = start("com.onestorecorp.gaa.storeapp")
        val checker = checker(controller.get())
        controller.destroy()
        // Destroy must detach the listener so that a later licence answer reaches nothing.
        assertNull(checker.listener)
        assertEquals(1, ShadowLog.getLogsForTag("\u2193 ON DESTROY").size)
    }
}
