/*
 * Display model of a parcours; any of its three fields may be null.
 */
package com.draledex.lib.ui.forum.presentation.model

data class ParcoursItem(
    val id: String?,
    val code: String?,
    val title: String?
)
