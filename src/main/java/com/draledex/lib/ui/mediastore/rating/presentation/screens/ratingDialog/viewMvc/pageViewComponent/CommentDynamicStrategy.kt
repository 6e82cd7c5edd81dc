/*
 * Chooses a face for the comment page from two rating levels. It reduces them to one average by
 * enum ordinal, then maps that number to happy, neutral or sad. Both levels are fixed at
 * construction.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent

import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper

class CommentDynamicStrategy(
    private val satisfactionLevel: DialogRatingHelper.ModuleRateLevelType,
    private val difficultyLevel: DialogRatingHelper.ModuleRateLevelType
){
    enum class ViewFaceType {VFT_NEUTRAL_FACE, VFT_HAPPY_FACE, VFT_SAD_FACE }

    fun get(): ViewFaceType {
        return getStrategyFace()
    }

    private fun getStrategyFace(): ViewFaceType {
        val averageLevel = getAverageLevel()
        // Integer division truncates, so ordinals 4 and 5 average to 4 and give a happy face.
        return if ( averageLevel == 4 )
            ViewFaceType.VFT_HAPPY_FACE
        else if ( averageLevel == 3 ){
            // Ordinals 4 and 3 average to 3 and give neutral. Ordinals 4 and 2 also average to 3
            // but give sad. Both ordinals are checked even when one side is MRT_NONE.
            if ( ( difficultyLevel.ordinal >= 3 ) && ( satisfactionLevel.ordinal >= 3 ) )
                ViewFaceType.VFT_NEUTRAL_FACE
            else
                ViewFaceType.VFT_SAD_FACE
        }
        else if ( ( averageLevel in 1..2 ) )
            // Averages of 0, such as when both levels are MRT_NONE, and averages above 4 fall
            // through to neutral.
            ViewFaceType.VFT_SAD_FACE
        else
            ViewFaceType.VFT_NEUTRAL_FACE
    }

    // Uses the only rated level when the other is MRT_NONE, otherwise the integer mean of both ordinals
    private fun getAverageLevel(): Int {
        return if (satisfactionLevel == DialogRatingHelper.ModuleRateLevelType.MRT_NONE && difficultyLevel != DialogRatingHelper.ModuleRateLevelType.MRT_NONE)
            difficultyLevel.ordinal
        else if (difficultyLevel == DialogRatingHelper.ModuleRateLevelType.MRT_NONE && satisfactionLevel != DialogRatingHelper.ModuleRateLevelType.MRT_NONE)
            satisfactionLevel.ordinal
        else if (difficultyLevel == DialogRatingHelper.ModuleRateLevelType.MRT_NONE && satisfactionLevel == DialogRatingHelper.ModuleRateLevelType.MRT_NONE)
            0
        else
            (satisfactionLevel.ordinal + difficultyLevel.ordinal) / 2
    }
}
