/*
 * Holds one forum category, with every field nullable and mutable and defaulting to null.
 */
package com.draledex.lib.ui.forum.presentation.model

data class ParcoursCategoryItem(
    var id: Int? = null,
    var libelle: String? = null,
    var code: String? = null,
    var color: String? = null,
    var parcoursId: String? = null
)
