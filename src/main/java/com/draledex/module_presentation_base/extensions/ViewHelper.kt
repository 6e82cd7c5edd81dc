/*
 * Forms of the View visibility extensions for Java callers, taking the view as an argument.
 */
@file:JvmName("ViewHelper")

package com.draledex.module_presentation_base.extensions

import android.view.View

fun visible(view: View) = view.visible()

fun invisible(view: View) = view.invisible()

fun gone(view: View) = view.gone()
