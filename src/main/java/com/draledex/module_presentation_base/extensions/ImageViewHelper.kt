/*
 * Extensions that load an image from a URL into an ImageView with Glide, tied to the view's
 * lifecycle; the round variant circle-crops it.
 */
@file:JvmName("ImageViewHelper")

package com.draledex.module_presentation_base.extensions

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

fun ImageView.loadImage(url: String) = Glide.with(this)
    .load(url)
    .into(this)

fun ImageView.loadImageRound(url: String) = Glide.with(this)
    .load(url)
    .apply(RequestOptions.circleCropTransform())
    .into(this)
