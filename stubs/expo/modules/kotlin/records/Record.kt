// Stand-in for Expo records: toRecord fills @Field properties from a JavaScript map; missing keys keep defaults.
package expo.modules.kotlin.records

interface Record

@Target(AnnotationTarget.FIELD)
annotation class Field

@Suppress("UNCHECKED_CAST")
fun <T : Record> Map<String, Any?>.toRecord(type: Class<T>): T =
  type.getDeclaredConstructor().newInstance().also { record ->
    for (field in type.declaredFields.filter { it.isAnnotationPresent(Field::class.java) && containsKey(it.name) }) {
      val value = get(field.name)
      field.isAccessible = true
      field.set(record, if (value is Map<*, *>) (value as Map<String, Any?>).toRecord(field.type as Class<Record>) else value)
    }
  }
