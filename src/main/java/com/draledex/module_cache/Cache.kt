/*
 * Writes and reads objects of type T in the default Paper book by string key.
 */
package com.draledex.module_cache

import io.paperdb.Book
import io.paperdb.Paper

class Cache<T : Any> {

    private val book: Book = Paper.book()

    fun load(key: String): T {
        return book.read<T>(key) as T
    }

    fun save(key: String, anyObject: T): T {
        book.write(key, anyObject)
        // Returns the same object it was given.
        return anyObject
    }

    fun destroy() {
        book.destroy()
    }
}
