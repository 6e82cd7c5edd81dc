/*
 * Holds the identifiers that label one course session when it is stored.
 */
package com.draledex.lib.utils.reportConnection

data class CourseMetadata(
    val resourceId: String,
    val resObjectId: String,
    val resVersionId: String,
    val eventId: String
)
