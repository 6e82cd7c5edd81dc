package com.draledex.lib.ui.forum.entities

import com.google.gson.annotations.SerializedName

/**
 * Gson body of a new forum question, sent inside NewQuestionEntity under capitalised keys.
 */
data class Question(
    @SerializedName("Title") val title: String,
    @SerializedName("Body") val body: String,
    @SerializedName("Tags") val tags: String,
    @SerializedName("CategoryId") val categoryId: String,
    @SerializedName("ParcoursId") val parcoursId: String,
    @SerializedName("ThemeId") val themeId: String,
    @SerializedName("PageUrl") val pageUrl: String?,
    @SerializedName("RessourceVersionId") val ressourceVersionId: String
)
