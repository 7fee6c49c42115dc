// Stand-in for Expo's Promise, which keeps what it was settled with, and AppContext.
package expo.modules.kotlin

import android.content.Context

class Promise {
  var value: Any? = null
  var error: String? = null

  fun resolve(value: Any?) {
    this.value = value
  }

  fun reject(code: String, message: String?, cause: Throwable?) {
    error = "$code: $message"
  }
}

class AppContext(val reactContext: Context?)
