package com.draledex.lib.ui.myteams.presentation.model

/**
 * One row of the team members reply; memberTypeCode is "MEMBER" or "MANAGER".
 */
data class TeamMember(
    val userId: Int,
    val lastName: String,
    val firstName: String,
    val memberTypeCode: String,
    val profilePicturePath: String
)
