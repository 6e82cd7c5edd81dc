/*
 * Blocks the calling thread until the suspend block finishes, then discards its result.
 */
package native_

fun <T : Any> runBlocking(block: suspend () -> T) {

    kotlinx.coroutines.runBlocking {
        block()
    }
}
