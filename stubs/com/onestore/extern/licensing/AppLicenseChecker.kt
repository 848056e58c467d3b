// Stand-in for ONE store's licensing, a licence server that can't be had here: it always refuses.
// A query answers denied() on the main thread, as the server's answer comes; after destroy() it answers nothing.
package com.onestore.extern.licensing

import android.app.Activity
import android.os.Handler

interface LicenseCheckerListener {
    fun granted(license: String?, signature: String?)
    fun denied()
    fun error(errorCode: Int, errorMessage: String?)
}

class AppLicenseChecker private constructor(private val handler: Handler, var listener: LicenseCheckerListener?) {
    companion object {
        fun get(activity: Activity, publicKey: String, listener: LicenseCheckerListener) =
            AppLicenseChecker(Handler(activity.mainLooper), listener)
    }

    fun queryLicense() {
        handler.post { listener?.denied() }
    }

    fun strictQueryLicense() = queryLicense()

    fun destroy() {
        listener = null
    }
}
