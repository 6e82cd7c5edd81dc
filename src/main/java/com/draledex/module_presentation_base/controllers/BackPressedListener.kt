package com.draledex.module_presentation_base.controllers

interface BackPressedListener {
    /**
     * @return true when the back press was consumed
     */
    fun onBackPressed(): Boolean
}
