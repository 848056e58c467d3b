/*
 * Builds every platform channel name by appending a path suffix to one shared prefix, which equals
 * the package name.
 */
package com.draledor.strawberrycam

object ChannelInfo {
    object ChannelName {
        const val channelName = "com.draledor.strawberrycam"
    }

    const val APP_INSTALL = ChannelName.channelName + "/installation"
    const val SECURE_STORAGE = ChannelName.channelName + "/secureStorage"
    const val CALLKIT = ChannelName.channelName + "/call"
    const val APP_LIFECYCLE = ChannelName.channelName + "/appLifeCycle"
}
