/*
 * Lists the page types of the monthly form and the ordered page sequence for each form version.
 * Each page type's id is its ordinal, and these ids key the next-button state array. The ids
 * therefore follow declaration order, not the position of a page in a version's list.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent

import com.draledex.module_presentation_base.components.pageViewComponent.PageTypes

/**
 * Defines the list of pages to display
 * */
class MonthlyFormPage {
    /**
     * Reordering or inserting constants shifts the ids (MPT_CONCLUSION is currently 8), which
     * would also change which page each key in a previously saved Bundle refers to.
     */
    enum class MonthlyFormPageTypes : PageTypes {
        MPT_INTRO {
            override fun getId(): Int  {
                return this.ordinal
            }
        },
        MPT_RATING_ACCUEIL {
            override fun getId(): Int  {
                return this.ordinal
            }
        },
        MPT_RATING_CONTENU {
            override fun getId(): Int  {
                return this.ordinal
            }
        },
        MPT_RATING_FORMATEUR {
            override fun getId(): Int  {
                return this.ordinal
            }
        },
        MPT_RATING_TOOLS {
            override fun getId(): Int  {
                return this.ordinal
            }
        },
        MPT_RATING_ACCOMPAGNEMENT {
            override fun getId(): Int  {
                return this.ordinal
            }
        },
        MPT_COACHING {
            override fun getId(): Int  {
                return this.ordinal
            }
        },
        MPT_COMMENT {
            override fun getId(): Int  {
                return this.ordinal
            }
        },
        MPT_CONCLUSION {
            override fun getId(): Int  {
                return this.ordinal
            }
        },
    }

    /* Pages of the V1 form */
    fun getPagesForV1(): List<MonthlyFormPageTypes> {
        // Seven pages, without coaching and comment, so here the conclusion sits at position 6
        // while its id stays 8.
        return listOf(
            MonthlyFormPageTypes.MPT_INTRO,
            MonthlyFormPageTypes.MPT_RATING_ACCUEIL,
            MonthlyFormPageTypes.MPT_RATING_CONTENU,
            MonthlyFormPageTypes.MPT_RATING_FORMATEUR,
            MonthlyFormPageTypes.MPT_RATING_TOOLS,
            MonthlyFormPageTypes.MPT_RATING_ACCOMPAGNEMENT,
            MonthlyFormPageTypes.MPT_CONCLUSION
        )
    }

    /* Pages of the V2 form */
    fun getPagesForV2(): List<MonthlyFormPageTypes> {
        // All nine page types in declaration order, so each page's position matches its id.
        return listOf(
            MonthlyFormPageTypes.MPT_INTRO,
            MonthlyFormPageTypes.MPT_RATING_ACCUEIL,
            MonthlyFormPageTypes.MPT_RATING_CONTENU,
            MonthlyFormPageTypes.MPT_RATING_FORMATEUR,
            MonthlyFormPageTypes.MPT_RATING_TOOLS,
            MonthlyFormPageTypes.MPT_RATING_ACCOMPAGNEMENT,
            MonthlyFormPageTypes.MPT_COACHING,
            MonthlyFormPageTypes.MPT_COMMENT,
            MonthlyFormPageTypes.MPT_CONCLUSION
        )
    }
}
