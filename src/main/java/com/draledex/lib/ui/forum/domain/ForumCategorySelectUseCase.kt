/*
 * Declares an empty class in the forum domain package, with no state or behaviour.
 */
package com.draledex.lib.ui.forum.domain

class ForumCategorySelectUseCase
