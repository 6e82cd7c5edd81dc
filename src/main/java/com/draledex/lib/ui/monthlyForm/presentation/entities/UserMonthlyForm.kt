package com.draledex.lib.ui.monthlyForm.presentation.entities

import android.os.Parcelable

//
// User monthly form data, made of all the ratings,
// the coaching and the comment.
interface UserMonthlyForm: UserRatingAccueil,
                           UserRatingContenu,
                           UserRatingFormateur,
                           UserRatingTools,
                           UserRatingAccompagnement,
                           UserCoaching,
                           UserComment,
                           Parcelable
