/*
 * Pairs an id and a ReportConnectionTimer with one course's CourseMetadata.
 */
package com.draledex.lib.utils.reportConnection

class CourseSessionWrapper(val id: String, val timer: ReportConnectionTimer, val courseMetadata: CourseMetadata)
