// Stand-in for rxpaper2's RxPaperBook (com.pacoworks:rxpaper2), which no registry serves: Rx wrappers over paperdb's Book.
package com.pacoworks.rxpaper2

import io.paperdb.Book
import io.paperdb.Paper
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single

/**
 * Paper book whose operations run, when subscribed, on the given scheduler. Paper must have been
 * initialised (Paper.init) before.
 */
class RxPaperBook private constructor(private val book: Book, private val scheduler: Scheduler) {

    /**
     * Emits the stored value, or NoSuchElementException when the key holds none.
     */
    fun <T> read(key: String): Single<T> =
        Single.fromCallable<T> {
            @Suppress("UNCHECKED_CAST")
            (book.read<Any>(key) ?: throw NoSuchElementException("RxPaperBook: no value for key $key")) as T
        }.subscribeOn(scheduler)

    fun <T> write(key: String, value: T): Completable =
        Completable.fromAction { book.write(key, value as Any) }.subscribeOn(scheduler)

    fun destroy(): Completable =
        Completable.fromAction { book.destroy() }.subscribeOn(scheduler)

    companion object {
        /**
         * The default book.
         */
        @JvmStatic
        fun with(scheduler: Scheduler): RxPaperBook = RxPaperBook(Paper.book(), scheduler)
    }
}
