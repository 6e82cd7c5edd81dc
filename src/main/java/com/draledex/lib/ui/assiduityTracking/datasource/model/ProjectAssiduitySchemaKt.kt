@file:JvmName("ProjectAssiduitySchemaKt")

package com.draledex.lib.ui.assiduityTracking.datasource.model

import com.draledex.lib.ui.assiduityTracking.domain.model.Project
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import java.sql.Date

/**
 * begin and end must start with a yyyy-mm-dd date, or java.sql.Date.valueOf throws
 * IllegalArgumentException. The time is local midnight in milliseconds.
 */
fun ProjectAssiduitySchema.mapToDomain(): ProjectAssiduity =
    ProjectAssiduity(
        Project(
            this.projectId,
            begin.convertStringDateToMilliSeconds(),
            end.convertStringDateToMilliSeconds(),
            this.totalHours,
            this.financer,
            this.units
        ),
        doneHours,
        remainingDays,
        plannedProgressionHours
    )

// Keeps only the date part before "T" of a date-time string
private fun String.convertStringDateToMilliSeconds(): Long = Date.valueOf(split("T").first()).time
