/*
 * Pairs a fixed id with comment text that can be edited in place.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

data class Comment(
    val id: Int,
    var text: String
)
