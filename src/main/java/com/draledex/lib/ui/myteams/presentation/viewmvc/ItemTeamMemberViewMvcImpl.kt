/*
 * Inflates a team-member row, keeps its name, role, message-button and picture views, and fills
 * them from a TeamMember in bindData. Pressing the message button passes the last bound member to
 * each registered listener. Because member is lateinit, a click before the first bindData call
 * throws.
 */
package com.draledex.lib.ui.myteams.presentation.viewmvc

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.draledex.lib.ui.myteams.presentation.model.TeamMember
import com.draledex.lib.utils.StringUtils
import com.draledex.module_presentation_base.extensions.inflate
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

class ItemTeamMemberViewMvcImpl(viewGroup: ViewGroup): BaseObservableViewMvc<ItemTeamMemberViewMvc.Listener>(), ItemTeamMemberViewMvc {

    lateinit var member: TeamMember
    val nameTextView: TextView
    val memberTypeTextView: TextView
    val sendMessageButton: ImageView
    val profilePicture: ImageView

    init {
        // Inflation comes first so the lookups below have a root view to search.
        rootView = viewGroup.inflate(R.layout.item_team_member)
        nameTextView = findViewById(R.id.tv_name)
        memberTypeTextView = findViewById(R.id.tv_member_type)
        sendMessageButton = findViewById(R.id.message_button)
        profilePicture = findViewById(R.id.profile_picture)

        initView()
    }

    private fun initView() {
        sendMessageButton.setOnClickListener {
            for (listener in listeners) {
                listener.onMessageClick(member)
            }
        }
    }

    override fun bindData(member: TeamMember) {
        this.member = member
        // Joins the two names with one space, so "Ana" and "Roy" give "Ana Roy".
        nameTextView.text = member.firstName + " " + member.lastName
        // Codes other than these two clear the label.
        when (member.memberTypeCode) {
            "MEMBER" -> {
                memberTypeTextView.text = "Membre"
            }
            "MANAGER" -> {
                memberTypeTextView.text = "Responsable"
            }
            else -> {
                memberTypeTextView.text = ""
            }
        }

        // StringUtils.getSmallImageUrl turns the stored picture path into the URL that Glide
        // loads.
        val imageUrl = StringUtils.getSmallImageUrl(member.profilePicturePath)
        val imageView = profilePicture


        // Glide ties the request to the row's context, and loading into the same ImageView
        // replaces any earlier request when the row is rebound.
        Glide.with(rootView.context).load(imageUrl).into(imageView)
    }

}
