// Stand-in for the Expo modules runtime's Promise: it keeps how the module settles it.
package expo.modules.kotlin

class Promise {
  var value: Any? = null
  var code: String? = null
  var message: String? = null

  fun resolve(value: Any?) {
    this.value = value
  }

  /**
   * The cause is dropped, unlike in Expo's Promise.
   */
  fun reject(code: String, message: String?, cause: Throwable?) {
    this.code = code
    this.message = message
  }
}
