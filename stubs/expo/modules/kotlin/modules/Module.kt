// Stand-in for the Expo modules runtime: the definition keeps each function for the host to call.
package expo.modules.kotlin.modules

import android.content.Context
import expo.modules.kotlin.Promise

abstract class Module {
  val appContext = AppContext()

  abstract fun definition(): ModuleDefinition
}

class AppContext(var reactContext: Context? = null)

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  var name = ""
  val functions = mutableMapOf<String, (Any?) -> Any?>()

  init {
    block()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun Function(name: String, body: () -> Any?) {
    functions[name] = { body() }
  }

  fun AsyncFunction(name: String, body: (String, Promise) -> Unit) {
    // Only one String argument is passed, whereas Expo's AsyncFunction converts any arguments.
    functions[name] = { arg -> Promise().also { body(arg as String, it) } }
  }
}
