/*
 * Plain team record that Gson fills from each JSON array element by matching property names.
 */
package com.draledex.lib.ui.myteams.presentation.model

import java.io.Serializable

data class Team(
    val id : Int,
    val name : String,
    val promotionCode : String,
    val promotionName : String,
    val parcoursCode : String,
    val parcoursName : String,
    val hasVisio : Boolean,
) : Serializable
