package belvonex.uploaderManager.domain.report

/**
 * Counts of the tasks an uploader manager holds, by state.
 */
class UploaderReport(
    val successCount: Int,
    val progressingCount: Int,
    val otherCount: Int,
    val canceledCount: Int,
    val failedCount: Int,
    val totalCount: Int
)
