// Stand-in for Flutter's engine, which no registry serves: it runs no Dart code.
package io.flutter.embedding.engine

class FlutterEngine
