/*
 * Gson-mapped payload that pairs a new Question with its attached file list.
 */
package com.draledex.lib.ui.forum.entities

import com.google.gson.annotations.SerializedName

data class NewQuestionEntity (
    @SerializedName("Question") val question: Question,
    @SerializedName("Files") val files: List<String>
)
