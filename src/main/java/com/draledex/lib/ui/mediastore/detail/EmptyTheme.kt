package com.draledex.lib.ui.mediastore.detail

/**
 * A theme that is not open yet or has no resource: only its title is shown.
 */
data class EmptyTheme(val mTitle: String)
