/*
 * Hosts the Flutter UI and, when the app was installed by one of a fixed set of installer
 * packages, runs a license check whose outcome drives recovery dialogs. configureFlutterEngine
 * stores the engine in a companion field, initializes Firebase and, for a matching installer,
 * creates an AppLicenseChecker with an AppLicenseListener and queries it. The listener's denied
 * and error callbacks open prompts through showDialog. Retry buttons call retryALC to query again,
 * while every negative button finishes the activity. onDestroy releases the checker.
 */
package com.draledor.strawberrycam

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import com.google.firebase.FirebaseApp
import com.onestore.extern.licensing.AppLicenseChecker
import com.onestore.extern.licensing.LicenseCheckerListener

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel

class MainActivity: FlutterActivity() {
    companion object {
        /**
         * Kept in the companion, so the reference is shared by all MainActivity instances and is
         * not cleared when one is destroyed.
         */
        private var flutterEngineInstance: FlutterEngine? = null

        fun setFlutterEngine(engine: FlutterEngine) {
            flutterEngineInstance = engine
        }

    }

    private val CHANNEL = ChannelInfo.ChannelName.channelName
    private var applicationLifeCycle : BasicMessageChannel<String>?= null

    private var appLicenseChecker: AppLicenseChecker? = null
    private val BASE64_PUBLIC_KEY =
        "YOUR_BASE64_PUBLIC_KEY"
    private val TAG = "MainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.v("\u2193 ON CREATE", "\u2193 ON CREATE")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the checker created in configureFlutterEngine or retryALC; the safe call skips
        // this when no check was started, as for unlisted installers.
        appLicenseChecker?.destroy()
        Log.v("\u2193 ON DESTROY", "\u2193 ON DESTROY")
    }


    /**
     * Inner class so the callbacks can read isFinishing and open dialogs on this activity; each
     * returns early once the activity is finishing, so nothing is shown over a closing screen.
     */
    private inner class AppLicenseListener : LicenseCheckerListener {

        override fun granted(license: String?, signature: String?) {
            if (isFinishing) {
                return
            }
        }

        override fun denied() {
            if (isFinishing) {
                return
            }

            deniedDialog()
        }

        override fun error(errorCode: Int, errorMessage: String?) {
            if (isFinishing) {
                return
            }

            // A null or empty message skips the toast, but handError still routes the code either
            // way.
            if (errorMessage != null && errorMessage.isNotEmpty()) {
                Toast.makeText(this@MainActivity, errorMessage, Toast.LENGTH_LONG).show()
            }

            handError(errorCode)
        }

    }

    private fun handError(errorCode: Int) {
        // The half-open range 2000 to 2099 is tested first, so 2050 shows unknownErrorDialog and
        // returns. Other codes are matched one by one: code 3 shows nothing, and 5 or any unlisted
        // code, such as 2102, also ends in unknownErrorDialog.
        Log.d(TAG, "error code : " + errorCode)
        // 2000 ~ 2099 구간은 재시도 기능이 있는 unknownErrorDialog로 처리
        if (errorCode >= 2000 && errorCode < 2100) {
            unknownErrorDialog()
            return
        }

        /*
         * network error
         */
        if (errorCode == 2100) {
            goSettingForNetwork()
        }
        /*
         * require one store login
         */
        else if (errorCode == 2101) {
            retryLoginDialog()
        }
        /*
         * require one store install
         */
        else if (errorCode == 2103) {
            retryInstall()
        } else if (errorCode == 2104) {
            // Called directly, so this code queries the license again without showing any prompt.
            retryALC()
        } else if (errorCode == 1) {
            retryLoginDialog()
        } else if (errorCode == 2) {
            goSettingForNetwork()
        } else if (errorCode == 3) {
            // no action for this code
        } else if (errorCode == 5) {
            unknownErrorDialog()
        } else {
            unknownErrorDialog()
        }

    }

    private fun retryALC() {
        /*
         * Create New AppLicensingCheck Instance
         */
        if (appLicenseChecker == null) {
            // Built only when no checker exists, so a retry after the startup check reuses the
            // same instance and listener.
            appLicenseChecker =
                AppLicenseChecker.get(this, BASE64_PUBLIC_KEY, AppLicenseListener())
        }
        /*
         * Do AppLicensing Check
         */
        if (isFlexiblePolicy) {
            // Taken while isFlexiblePolicy is true, the value configureFlutterEngine sets; the
            // other branch uses strictQueryLicense.
            if (appLicenseChecker != null) {
                appLicenseChecker!!.queryLicense()
            }
        } else {
            if (appLicenseChecker != null) {
                appLicenseChecker!!.strictQueryLicense()
            }
        }
    }

    private fun showDialog(
        message: String,
        positiveText: String,
        negativeText: String,
        positiveClickListener: DialogInterface.OnClickListener,
        negativeClickListener: DialogInterface.OnClickListener
    ) {
        Log.d("\uD83D\uDCA7 message", message)
        // Built and shown at once on this activity. Both buttons run their listener and close the
        // dialog, so each retry leads to a new dialog.
        AlertDialog.Builder(this).setMessage(message)
            .setPositiveButton(positiveText, positiveClickListener)
            .setNegativeButton(negativeText, negativeClickListener)
            .show()
    }

    private var isFlexiblePolicy = true
    private val PID = "YOUR_ONESTORE_PID"

    private fun deniedDialog() {
        // The positive button opens the market details page for PID and leaves the activity
        // running; the negative button finishes it.
        showDialog(getString(R.string.does_not_exist), "ok", "finish",
            DialogInterface.OnClickListener { dialog, which ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$PID")))
            },
            DialogInterface.OnClickListener { dialog, which -> finish() })
    }

    private fun goSettingForNetwork() {
        showDialog(getString(R.string.move_network_setting_screen), "setting", "finish",
            DialogInterface.OnClickListener { dialog, which ->
                startActivityForResult(
                    Intent(Settings.ACTION_WIFI_SETTINGS),
                    0
                )
            },
            DialogInterface.OnClickListener { dialog, which -> finish() })
    }

    private fun retryLoginDialog() {
        // Retry goes back through retryALC, so a check that keeps failing can cycle between the
        // listener and this dialog until the user picks finish.
        showDialog(getString(R.string.required_onestore_login), "retry", "finish",
            DialogInterface.OnClickListener { dialog, which -> retryALC() },
            DialogInterface.OnClickListener { dialog, which -> finish() })
    }

    /*
   * Install OneStore Service
   */
    private fun retryInstall() {
        showDialog(getString(R.string.required_onestore_service_install), "ok", "finish",
            DialogInterface.OnClickListener { dialog, which ->
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp")
                    )
                )
            },
            DialogInterface.OnClickListener { dialog, which -> finish() })
    }

    /**
     * unknown error 발생 시 재시도 시도하는 다이얼로그
     */
    private fun unknownErrorDialog() {
        showDialog(getString(R.string.unknown_error), "retry", "finish",
            DialogInterface.OnClickListener { dialog, which -> retryALC() },
            DialogInterface.OnClickListener { dialog, which -> finish() })
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        setFlutterEngine(flutterEngine)

        // Runs for every install, before and independent of the installer check below.
        FirebaseApp.initializeApp(this)

        // 아래 스토어에서 설치된 경우에만 라이선스 확인 진행
        this.packageManager.getInstallerPackageName(this.packageName)?.let {
            // A null installer name skips the whole block through ?.let; only the listed packages
            // start a check, and any other name lands in the empty else branch.
            when (it) {
                "com.onestorecorp.gaa.storeapp",   // 원스토어
                "com.kt.olleh.istore",             // olleh market (kt)
                "com.kt.olleh.storefront",         // olleh market (kt)
                "com.lguplus.appstore",            // U플러스스토어
                "android.lgt.appstore",            // U플러스스토어
                "com.skt.skaf.A000Z00040", -> {    // T월드
                    /*
                     * Create New AppLicensingCheck Instance
                     */
                    appLicenseChecker = AppLicenseChecker.get(this, BASE64_PUBLIC_KEY, AppLicenseListener())
                    // The result arrives later through the AppLicenseListener callbacks, not as a
                    // return value.
                    appLicenseChecker?.queryLicense()
                    // Keeps retryALC on queryLicense, so later retries use the same kind of query
                    // as this first check.
                    isFlexiblePolicy = true
                }
                else -> {
                }
            }
        }
    }
}
