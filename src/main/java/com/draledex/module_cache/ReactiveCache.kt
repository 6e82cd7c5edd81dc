/*
 * Gives string-keyed Paper storage whose reads, writes and destroy run as Rx streams on the io
 * scheduler.
 */
package com.draledex.module_cache

import com.pacoworks.rxpaper2.RxPaperBook
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class ReactiveCache<T> {

    private val book = RxPaperBook.with(Schedulers.io())

    fun load(key: String): Single<T> {
        return book.read(key)
    }

    fun save(key: String, anyObject: T): Single<T> {
        // Emits the stored object once the write completes.
        return book
            .write(key, anyObject)
            .toSingleDefault(anyObject)
    }

    fun destroy(): Completable {
        return book.destroy()
    }
}
