// Stand-in for Expo's Module: callAsync does the host's part, turning a JavaScript map into the record.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.records.Record
import expo.modules.kotlin.records.toRecord

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionBuilder

  fun callAsync(name: String, argument: Map<String, Any?>) = Promise().also { definition().asyncFunctions.getValue(name)(argument, it) }
}

class ModuleDefinitionBuilder {
  val asyncFunctions = mutableMapOf<String, (Map<String, Any?>, Promise) -> Unit>()

  /**
   * The name is discarded here, unlike Expo, where Name sets the module's JavaScript name.
   */
  fun Name(name: String) {}

  inline fun <reified T : Record> AsyncFunction(name: String, crossinline body: (T, Promise) -> Unit) {
    asyncFunctions[name] = { argument, promise -> body(argument.toRecord(T::class.java), promise) }
  }
}

fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block)
