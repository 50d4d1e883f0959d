/*
 * Part of the Coil stand-in: the memory-cache key of a request's data.
 */
package coil.key

import coil.request.Options

fun interface Keyer<T : Any> {
    fun key(data: T, options: Options): String?
}
