package com.draledex.lib.data.provider

import android.content.ContentResolver

private const val RETRY_DELAY_MS = 50L

/**
 * Asks getter again, up to maxRetry times with a short pause between tries, for rows that may
 * not be written yet (e.g. while the planning is being stored). The getter is called with its
 * own retry turned off. Null when every try comes back empty.
 */
fun <T> checkAndRetryGetDataFromDb(
    contentResolver: ContentResolver,
    id: String,
    getter: (ContentResolver, String, Boolean) -> T?,
    maxRetry: Int
): T? {
    repeat(maxRetry) {
        Thread.sleep(RETRY_DELAY_MS)
        getter(contentResolver, id, false)?.let { return it }
    }
    return null
}
