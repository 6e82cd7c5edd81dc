package belvonex.loaderManager.tasks.entities

import com.soywiz.klock.DateTime
import native_.generateUniqueId

/**
 * Identity and times of a task. startTime and endTime stay -1 until set.
 */
class Transaction {
    val id: Long = generateUniqueId()
    val creationTime: Long = DateTime.now().unixMillisLong
    var startTime: Long = -1
    var endTime: Long = -1
}
