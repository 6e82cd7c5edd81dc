/*
 * Names each of the fifteen questions. MonthlyFormRulesV2 lists them in this same order and keys
 * its id and default maps by these values, so a new value must be added to both maps.
 */
package com.draledex.lib.ui.monthlyForm.domain

enum class QuestionsType {
    QT_ACCUEIL,
    QT_FORMATEUR,
    QT_CONTENU,
    QT_TOOLS,
    QT_ACCOMPAGNEMENT,
    QT_COACH_CONTACT,
    QT_COACH_REASON_ACCES_PLATEFORME,
    QT_COACH_REASON_SUPPORT_DE_COURS,
    QT_COACH_REASON_SUIVI_EXP_FOURNITURES,
    QT_COACH_REASON_PLANNING_FORMATION,
    QT_COACH_REASON_NOTES_ET_EVALUATIONS,
    QT_COACH_REASON_PASSAGE_EXAMENS,
    QT_COACH_REASON_SUIVI_ADMINISTRATIF,
    QT_COACH_REASON_BILAN_PEDAGOGIQUE,
    QT_COMMENTS
}
