// Stand-in for Flutter's message channel, which no registry serves: the app only names its type.
package io.flutter.plugin.common

class BasicMessageChannel<T>
