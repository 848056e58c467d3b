/*
 * Collects method-name strings as compile-time constants, each equal to its own identifier, so
 * calls avoid repeating literals.
 */
package com.draledor.strawberrycam

object MethodName {
    const val saveSecureData = "saveSecureData"
    const val removeSecureData = "removeSecureData"
    const val onAcceptCall = "onAcceptCall"
    const val onDeclineCall = "onDeclineCall"
    const val onTimeOutCall = "onTimeOutCall"
    const val exitCall = "exitCall"
    const val notify = "notify"

    const val willTerminated = "willTerminated"
}
