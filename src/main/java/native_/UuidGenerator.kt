/*
 * Builds a random id from a UUID's high 64 bits; masking clears the sign bit, so the id is never
 * negative.
 */
package native_

import java.util.UUID

fun generateUniqueId(): Long {
    return UUID.randomUUID().mostSignificantBits and Long.MAX_VALUE
}
